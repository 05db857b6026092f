/*
 * Carries one finished body measurement as a mutable bean: int values for BMR, visceral fat and
 * body age, float values for BMI, fat, water percentage, bone and muscle, plus an SDK version
 * string and a b_2 model. Setters store values without checks and getters return them unchanged,
 * so every field keeps its Java default (0, 0f or null) until its setter runs.
 */
package com.dornenex.ppbase.vo;

import uu.b_2;

/**
 * 测试完成模型
 */

public class PPBodyFatInScaleVo {

    private int ppBMR;

    private int ppVisceralFat;

    private int ppBodyAge;

    private float ppBMI;

    /**
     * No unit or range is enforced on the float fields; whatever the setter receives is stored as
     * is.
     */
    private float ppFat;

    private float ppWaterPercentage;

    private float ppBoneKg;

    private float ppMuscleKg;

    /**
     * Null until setPpSDKVersion is called, so callers reading it must handle a missing version.
     */
    private String ppSDKVersion;

    /**
     * Stored and returned as the same reference, so changes made through the getter's result show
     * up in this object.
     */
    private b_2 ppBodyBaseModel;

    public final float getPpBMI() {
        return this.ppBMI;
    }

    public final int getPpBMR() {
        return this.ppBMR;
    }

    public final int getPpBodyAge() {
        return this.ppBodyAge;
    }

    public final b_2 getPpBodyBaseModel() {
        return this.ppBodyBaseModel;
    }

    public final float getPpBoneKg() {
        return this.ppBoneKg;
    }

    public final float getPpFat() {
        return this.ppFat;
    }

    public final float getPpMuscleKg() {
        return this.ppMuscleKg;
    }

    public final String getPpSDKVersion() {
        return this.ppSDKVersion;
    }

    public final int getPpVisceralFat() {
        return this.ppVisceralFat;
    }

    public final float getPpWaterPercentage() {
        return this.ppWaterPercentage;
    }

    public final void setPpBMI(float ppBMI) {
        this.ppBMI = ppBMI;
    }

    public final void setPpBMR(int ppBMR) {
        this.ppBMR = ppBMR;
    }

    public final void setPpBodyAge(int ppBodyAge) {
        this.ppBodyAge = ppBodyAge;
    }

    public final void setPpBodyBaseModel(b_2 ppBodyBaseModel) {
        this.ppBodyBaseModel = ppBodyBaseModel;
    }

    public final void setPpBoneKg(float ppBoneKg) {
        this.ppBoneKg = ppBoneKg;
    }

    public final void setPpFat(float ppFat) {
        this.ppFat = ppFat;
    }

    public final void setPpMuscleKg(float ppMuscleKg) {
        this.ppMuscleKg = ppMuscleKg;
    }

    public final void setPpSDKVersion(String ppSDKVersion) {
        this.ppSDKVersion = ppSDKVersion;
    }

    public final void setPpVisceralFat(int ppVisceralFat) {
        this.ppVisceralFat = ppVisceralFat;
    }

    public final void setPpWaterPercentage(float ppWaterPercentage) {
        this.ppWaterPercentage = ppWaterPercentage;
    }
}
