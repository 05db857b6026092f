/*
 * Tracks a scale's state as eight enum fields: heart rate, impedance, weight, measure mode, zero
 * capture, measurement result, power and foot state. Each field starts at a fixed default, mostly
 * the not-measured or processing value, with measure mode selected and power off, and changes only
 * through its setter. Every setter hands the new value to Intrinsics.checkNotNullParameter with
 * the marker "<set-?>" before assigning it, while getters return the field as is. Unlike
 * PPFoodScaleState, it has no scale mode.
 */
package com.dornenex.ppbase.vo;

import kotlin.jvm.internal.Intrinsics;

public final class PPScaleState {

    /**
     * Heart rate and impedance start at NO_MEASURE (code 0), so a fresh state reports neither as
     * attempted rather than as in progress.
     */
    private PPScaleStateHeartRateType heartRateType = PPScaleStateHeartRateType.PP_SCALE_STATE_HEARTRATE_NO_MEASURE;
    private PPScaleStateImpedanceType impedanceType = PPScaleStateImpedanceType.PP_SCALE_STATE_IMPEDANCE_NO_MEASURE;
    private PPScaleStateWeightType weightType = PPScaleStateWeightType.PP_SCALE_STATE_WEIGHT_PROCESSING;
    private PPScaleStateMeasureModeType measureModeType = PPScaleStateMeasureModeType.PP_SCALE_STATE_MEASURE_MODE;
    private PPScaleStateCaptureZeroType captureZeroType = PPScaleStateCaptureZeroType.PP_SCALE_STATE_CAPTURE_ZERO_ING;
    private PPScaleStateMeasureResultType measureResultType = PPScaleStateMeasureResultType.PP_SCALE_STATE_MEASURE_RESULT_PROCESSING;
    /**
     * Default is PP_SCALE_STATE_POWER_OFF with code 1; the zero code belongs to ON, so a new
     * state's power code is 1, not 0.
     */
    private PPScaleStatePowerType powerType = PPScaleStatePowerType.PP_SCALE_STATE_POWER_OFF;
    /**
     * footState is the only field whose enum carries no int code; it starts at
     * PPScaleFootStateNotMeasured.
     */
    private PPScaleFootState footState = PPScaleFootState.PPScaleFootStateNotMeasured;

    public final PPScaleStateCaptureZeroType getCaptureZeroType() {
        return this.captureZeroType;
    }

    public final PPScaleFootState getFootState() {
        return this.footState;
    }

    public final PPScaleStateHeartRateType getHeartRateType() {
        return this.heartRateType;
    }

    public final PPScaleStateImpedanceType getImpedanceType() {
        return this.impedanceType;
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

    public final PPScaleStateWeightType getWeightType() {
        return this.weightType;
    }

    public final void setCaptureZeroType(PPScaleStateCaptureZeroType captureZeroType) {
        // If the null check throws, the assignment below is skipped and the previous
        // captureZeroType stays in place.
        Intrinsics.checkNotNullParameter(captureZeroType, "<set-?>");
        this.captureZeroType = captureZeroType;
    }

    public final void setFootState(PPScaleFootState footState) {
        Intrinsics.checkNotNullParameter(footState, "<set-?>");
        this.footState = footState;
    }

    public final void setHeartRateType(PPScaleStateHeartRateType heartRateType) {
        Intrinsics.checkNotNullParameter(heartRateType, "<set-?>");
        this.heartRateType = heartRateType;
    }

    public final void setImpedanceType(PPScaleStateImpedanceType impedanceType) {
        Intrinsics.checkNotNullParameter(impedanceType, "<set-?>");
        this.impedanceType = impedanceType;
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

    public final void setWeightType(PPScaleStateWeightType weightType) {
        Intrinsics.checkNotNullParameter(weightType, "<set-?>");
        this.weightType = weightType;
    }
}
