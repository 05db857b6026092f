/*
 * Four impedance measurement states with int codes from getType: 0 not measured, 1 measuring, 2
 * success, 3 fail. PPScaleState starts at code 0.
 */
package com.dornenex.ppbase.vo;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PPScaleStateImpedanceType {
    PP_SCALE_STATE_IMPEDANCE_NO_MEASURE(0),
    PP_SCALE_STATE_IMPEDANCE_MEASURING(1),
    PP_SCALE_STATE_IMPEDANCE_SUCCESS(2),
    PP_SCALE_STATE_IMPEDANCE_FAIL(3);

    /**
     * Built once from values() and returned by getEntries.
     */
    private static final EnumEntries<PPScaleStateImpedanceType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private int type;

    PPScaleStateImpedanceType(int type) {
        this.type = type;
    }

    public static EnumEntries<PPScaleStateImpedanceType> getEntries() {
        return $ENTRIES;
    }

    public int getType() {
        return type;
    }
}
