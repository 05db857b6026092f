/*
 * Two nutritional scale modes, each with an int code read by getType: weight 0, food 1.
 */
package com.dornenex.ppbase.vo;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 营养秤模式
 */

public enum PPNutritionalScaleMode {
    PPNutritionalScaleModeWeight(0),//重量单位
    PPNutritionalScaleModeFood(1);//食物单位

    /**
     * Built once from values() at class initialization and returned by getEntries.
     */
    private static final EnumEntries<PPNutritionalScaleMode> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private int type;

    PPNutritionalScaleMode(int type) {
        this.type = type;
    }

    public static EnumEntries<PPNutritionalScaleMode> getEntries() {
        return $ENTRIES;
    }

    public int getType() {
        return type;
    }
}
