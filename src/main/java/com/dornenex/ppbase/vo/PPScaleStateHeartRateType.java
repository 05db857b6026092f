/*
 * Four heart rate measurement states with int codes from getType: 0 not measured, 1 measuring, 2
 * success, 3 fail; codes match declaration order, so ordinal() gives the same number.
 */
package com.dornenex.ppbase.vo;

import o30.a_2;
import o30.c_2;

public enum PPScaleStateHeartRateType {

    PP_SCALE_STATE_HEARTRATE_NO_MEASURE(0),
    PP_SCALE_STATE_HEARTRATE_MEASURING(1),
    PP_SCALE_STATE_HEARTRATE_SUCCESS(2),
    PP_SCALE_STATE_HEARTRATE_FAIL(3);

    private static final a_2<PPScaleStateHeartRateType> $ENTRIES = c_2.c(values());
    private int type;

    PPScaleStateHeartRateType(int type) {
        this.type = type;
    }

    public static a_2<PPScaleStateHeartRateType> getEntries() {
        return $ENTRIES;
    }

    public int getType() {
        return type;
    }
}
