/*
 * Four impedance measurement states with int codes from getType: 0 not measured, 1 measuring, 2
 * success, 3 fail. PPScaleState starts at code 0.
 */
package com.dornenex.ppbase.vo;

import o30.a_2;
import o30.c_2;

public enum PPScaleStateImpedanceType {
    PP_SCALE_STATE_IMPEDANCE_NO_MEASURE(0),
    PP_SCALE_STATE_IMPEDANCE_MEASURING(1),
    PP_SCALE_STATE_IMPEDANCE_SUCCESS(2),
    PP_SCALE_STATE_IMPEDANCE_FAIL(3);

    /**
     * Built once from values() and returned by getEntries.
     */
    private static final a_2<PPScaleStateImpedanceType> $ENTRIES = c_2.c(values());
    private int type;

    PPScaleStateImpedanceType(int type) {
        this.type = type;
    }

    public static a_2<PPScaleStateImpedanceType> getEntries() {
        return $ENTRIES;
    }

    public int getType() {
        return type;
    }
}
