/*
 * Four weight states with int codes from getType: 0 processing, 1 locked, 2 overweight, 3 left the
 * scale. Both state classes start at processing.
 */
package com.dornenex.ppbase.vo;

import o30.a_2;
import o30.c_2;

public enum PPScaleStateWeightType {
    PP_SCALE_STATE_WEIGHT_PROCESSING(0),
    PP_SCALE_STATE_WEIGHT_LOCK(1),
    PP_SCALE_STATE_WEIGHT_OVERWEIGHT(2),
    PP_SCALE_STATE_WEIGHT_LEAVE_SCALE(3);
    private static final a_2<PPScaleStateWeightType> $ENTRIES = c_2.c(values());
    private int type;

    PPScaleStateWeightType(int type) {
        this.type = type;
    }

    public static a_2<PPScaleStateWeightType> getEntries() {
        return $ENTRIES;
    }

    public int getType() {
        return type;
    }

}
