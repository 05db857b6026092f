/*
 * Two power states with int codes from getType; note that ON is 0 and OFF is 1, the reverse of a
 * boolean reading.
 */
package com.dornenex.ppbase.vo;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PPScaleStatePowerType {
    PP_SCALE_STATE_POWER_ON(0),
    PP_SCALE_STATE_POWER_OFF(1);

    private static final EnumEntries<PPScaleStatePowerType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private int type;

    PPScaleStatePowerType(int type) {
        this.type = type;
    }

    public static EnumEntries<PPScaleStatePowerType> getEntries() {
        return $ENTRIES;
    }

    public int getType() {
        return type;
    }
}
