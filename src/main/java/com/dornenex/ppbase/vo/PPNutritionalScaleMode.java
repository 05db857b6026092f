/*
 * Two nutritional scale modes, each with an int code read by getType: weight 0, food 1.
 */
package com.dornenex.ppbase.vo;

import o30.a_2;
import o30.c_2;

/**
 * 营养秤模式
 */

public enum PPNutritionalScaleMode {
    PPNutritionalScaleModeWeight(0),//重量单位
    PPNutritionalScaleModeFood(1);//食物单位

    /**
     * Built once from values() at class initialization and returned by getEntries.
     */
    private static final a_2<PPNutritionalScaleMode> $ENTRIES = c_2.c(values());

    private int type;

    PPNutritionalScaleMode(int type) {
        this.type = type;
    }

    public static a_2<PPNutritionalScaleMode> getEntries() {
        return $ENTRIES;
    }

    public int getType() {
        return type;
    }
}
