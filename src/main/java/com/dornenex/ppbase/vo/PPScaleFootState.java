/*
 * Five foot measurement stages without int codes; ordinals run from NotMeasured at 0 to
 * MeasurementFailed at 4.
 */
package com.dornenex.ppbase.vo;

import o30.a_2;
import o30.c_2;

public enum PPScaleFootState {
    PPScaleFootStateNotMeasured,
    PPScaleFootStatePrepare,
    PPScaleFootStateMeasuring,
    PPScaleFootStateMeasurementSuccessful,
    PPScaleFootStateMeasurementFailed;
    private static final a_2<PPScaleFootState> $ENTRIES = c_2.c(values());

    public static a_2<PPScaleFootState> getEntries() {
        return $ENTRIES;
    }
}
