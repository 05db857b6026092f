/*
 * Two zero-capture states with int codes read by getType: 0 while zeroing is in progress, 1 once
 * it has succeeded.
 */
package com.dornenex.ppbase.vo;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PPScaleStateCaptureZeroType {
    PP_SCALE_STATE_CAPTURE_ZERO_ING(0),
    PP_SCALE_STATE_CAPTURE_ZERO_SUCCESS(1);

    /**
     * Built once from values(); getEntries returns it.
     */
    private static final EnumEntries<PPScaleStateCaptureZeroType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private int type;

    PPScaleStateCaptureZeroType(int type) {
        this.type = type;
    }

    public static EnumEntries<PPScaleStateCaptureZeroType> getEntries() {
        return $ENTRIES;
    }

    public int getType() {
        return type;
    }
}
