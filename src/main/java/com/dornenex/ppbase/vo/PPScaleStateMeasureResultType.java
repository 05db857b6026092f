/*
 * Two measurement result states with int codes from getType: 0 while processing, 1 when finished.
 * Both state classes start at processing.
 */
package com.dornenex.ppbase.vo;

import o30.a_2;
import o30.c_2;

public enum PPScaleStateMeasureResultType {
    PP_SCALE_STATE_MEASURE_RESULT_PROCESSING(0),
    PP_SCALE_STATE_MEASURE_RESULT_FINISH(1);

    /**
     * Built once from values() for getEntries.
     */
    private static final a_2<PPScaleStateMeasureResultType> $ENTRIES = c_2.c(values());

    private int type;

    PPScaleStateMeasureResultType(int type) {
        this.type = type;
    }

    public static a_2<PPScaleStateMeasureResultType> getEntries() {
        return $ENTRIES;
    }

    public int getType() {
        return type;
    }
}
