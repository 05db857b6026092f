/*
 * Tracks a food scale's state as six enum fields, each starting from a fixed default: measurement
 * processing, measure mode, zero capture in progress, weight processing, power off and food mode.
 * Getters return the current value. Each setter first passes the new value to
 * Intrinsics.checkNotNullParameter with the marker "<set-?>" and only then assigns it. It mirrors
 * PPScaleState but adds the nutritional scale mode and leaves out heart rate, impedance and foot
 * state.
 */
package com.dornenex.ppbase.vo;

import kotlin.jvm.internal.Intrinsics;

public final class PPFoodScaleState {

    private PPScaleStateMeasureResultType measureResultType = PPScaleStateMeasureResultType.PP_SCALE_STATE_MEASURE_RESULT_PROCESSING;
    private PPScaleStateMeasureModeType measureModeType = PPScaleStateMeasureModeType.PP_SCALE_STATE_MEASURE_MODE;
    private PPScaleStateCaptureZeroType captureZeroType = PPScaleStateCaptureZeroType.PP_SCALE_STATE_CAPTURE_ZERO_ING;
    private PPScaleStateWeightType weightType = PPScaleStateWeightType.PP_SCALE_STATE_WEIGHT_PROCESSING;
    /**
     * Starts at PP_SCALE_STATE_POWER_OFF, whose type code is 1, so a fresh state reads as powered
     * off until setPowerType changes it.
     */
    private PPScaleStatePowerType powerType = PPScaleStatePowerType.PP_SCALE_STATE_POWER_OFF;
    private PPNutritionalScaleMode scaleMode = PPNutritionalScaleMode.PPNutritionalScaleModeFood;

    public final PPScaleStateCaptureZeroType getCaptureZeroType() {
        return this.captureZeroType;
    }

    public final PPScaleStateMeasureModeType getMeasureModeType() {
        return this.measureModeType;
    }

    public final PPScaleStateMeasureResultType getMeasureResultType() {
        return this.measureResultType;
    }

    public final PPScaleStatePowerType getPowerType() {
        return this.powerType;
    }

    public final PPNutritionalScaleMode getScaleMode() {
        return this.scaleMode;
    }

    public final PPScaleStateWeightType getWeightType() {
        return this.weightType;
    }

    public final void setCaptureZeroType(PPScaleStateCaptureZeroType captureZeroType) {
        // The null check runs before the assignment, so if it throws, captureZeroType keeps its
        // previous value.
        Intrinsics.checkNotNullParameter(captureZeroType, "<set-?>");
        this.captureZeroType = captureZeroType;
    }

    public final void setMeasureModeType(PPScaleStateMeasureModeType measureModeType) {
        Intrinsics.checkNotNullParameter(measureModeType, "<set-?>");
        this.measureModeType = measureModeType;
    }

    public final void setMeasureResultType(PPScaleStateMeasureResultType measureResultType) {
        Intrinsics.checkNotNullParameter(measureResultType, "<set-?>");
        this.measureResultType = measureResultType;
    }

    public final void setPowerType(PPScaleStatePowerType powerType) {
        Intrinsics.checkNotNullParameter(powerType, "<set-?>");
        this.powerType = powerType;
    }

    public final void setScaleMode(PPNutritionalScaleMode scaleMode) {
        Intrinsics.checkNotNullParameter(scaleMode, "<set-?>");
        this.scaleMode = scaleMode;
    }

    public final void setWeightType(PPScaleStateWeightType weightType) {
        Intrinsics.checkNotNullParameter(weightType, "<set-?>");
        this.weightType = weightType;
    }
}
