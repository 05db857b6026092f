/*
 * Four weight states with int codes from getType: 0 processing, 1 locked, 2 overweight, 3 left the
 * scale. Both state classes start at processing.
 */
package com.dornenex.ppbase.vo;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PPScaleStateWeightType {
    PP_SCALE_STATE_WEIGHT_PROCESSING(0),
    PP_SCALE_STATE_WEIGHT_LOCK(1),
    PP_SCALE_STATE_WEIGHT_OVERWEIGHT(2),
    PP_SCALE_STATE_WEIGHT_LEAVE_SCALE(3);
    private static final EnumEntries<PPScaleStateWeightType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private int type;

    PPScaleStateWeightType(int type) {
        this.type = type;
    }

    public static EnumEntries<PPScaleStateWeightType> getEntries() {
        return $ENTRIES;
    }

    public int getType() {
        return type;
    }

}
