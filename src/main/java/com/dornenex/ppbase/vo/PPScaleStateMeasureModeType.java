/*
 * Two scale modes with int codes read by getType: 0 for normal measuring, 1 for calibration; both
 * state classes default to 0.
 */
package com.dornenex.ppbase.vo;

import o30.a_2;
import o30.c_2;

public enum PPScaleStateMeasureModeType {
    PP_SCALE_STATE_MEASURE_MODE(0),
    PP_SCALE_STATE_CALIBRATION_MODE(1);

    private static final a_2<PPScaleStateMeasureModeType> $ENTRIES = c_2.c(values());
    private int type;

    PPScaleStateMeasureModeType(int type) {
        this.type = type;
    }

    public static a_2<PPScaleStateMeasureModeType> getEntries() {
        return $ENTRIES;
    }

    public int getType() {
        return type;
    }
}
