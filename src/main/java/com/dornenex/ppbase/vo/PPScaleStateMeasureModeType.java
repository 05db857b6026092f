/*
 * Two scale modes with int codes read by getType: 0 for normal measuring, 1 for calibration; both
 * state classes default to 0.
 */
package com.dornenex.ppbase.vo;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PPScaleStateMeasureModeType {
    PP_SCALE_STATE_MEASURE_MODE(0),
    PP_SCALE_STATE_CALIBRATION_MODE(1);

    private static final EnumEntries<PPScaleStateMeasureModeType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private int type;

    PPScaleStateMeasureModeType(int type) {
        this.type = type;
    }

    public static EnumEntries<PPScaleStateMeasureModeType> getEntries() {
        return $ENTRIES;
    }

    public int getType() {
        return type;
    }
}
