/*
 * Five foot measurement stages without int codes; ordinals run from NotMeasured at 0 to
 * MeasurementFailed at 4.
 */
package com.dornenex.ppbase.vo;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PPScaleFootState {
    PPScaleFootStateNotMeasured,
    PPScaleFootStatePrepare,
    PPScaleFootStateMeasuring,
    PPScaleFootStateMeasurementSuccessful,
    PPScaleFootStateMeasurementFailed;
    private static final EnumEntries<PPScaleFootState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<PPScaleFootState> getEntries() {
        return $ENTRIES;
    }
}
