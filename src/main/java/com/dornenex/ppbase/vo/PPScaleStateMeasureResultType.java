/*
 * Two measurement result states with int codes from getType: 0 while processing, 1 when finished.
 * Both state classes start at processing.
 */
package com.dornenex.ppbase.vo;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PPScaleStateMeasureResultType {
    PP_SCALE_STATE_MEASURE_RESULT_PROCESSING(0),
    PP_SCALE_STATE_MEASURE_RESULT_FINISH(1);

    /**
     * Built once from values() for getEntries.
     */
    private static final EnumEntries<PPScaleStateMeasureResultType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private int type;

    PPScaleStateMeasureResultType(int type) {
        this.type = type;
    }

    public static EnumEntries<PPScaleStateMeasureResultType> getEntries() {
        return $ENTRIES;
    }

    public int getType() {
        return type;
    }
}
