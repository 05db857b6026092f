/*
 * Four heart rate measurement states with int codes from getType: 0 not measured, 1 measuring, 2
 * success, 3 fail; codes match declaration order, so ordinal() gives the same number.
 */
package com.dornenex.ppbase.vo;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PPScaleStateHeartRateType {

    PP_SCALE_STATE_HEARTRATE_NO_MEASURE(0),
    PP_SCALE_STATE_HEARTRATE_MEASURING(1),
    PP_SCALE_STATE_HEARTRATE_SUCCESS(2),
    PP_SCALE_STATE_HEARTRATE_FAIL(3);

    private static final EnumEntries<PPScaleStateHeartRateType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private int type;

    PPScaleStateHeartRateType(int type) {
        this.type = type;
    }

    public static EnumEntries<PPScaleStateHeartRateType> getEntries() {
        return $ENTRIES;
    }

    public int getType() {
        return type;
    }
}
