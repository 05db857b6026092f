/*
 * Two power states with int codes from getType; note that ON is 0 and OFF is 1, the reverse of a
 * boolean reading.
 */
package com.dornenex.ppbase.vo;

import o30.a_2;
import o30.c_2;

public enum PPScaleStatePowerType {
    PP_SCALE_STATE_POWER_ON(0),
    PP_SCALE_STATE_POWER_OFF(1);

    private static final a_2<PPScaleStatePowerType> $ENTRIES = c_2.c(values());
    private int type;

    PPScaleStatePowerType(int type) {
        this.type = type;
    }

    public static a_2<PPScaleStatePowerType> getEntries() {
        return $ENTRIES;
    }

    public int getType() {
        return type;
    }
}
