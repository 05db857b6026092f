/*
 * Holds a device's advanced settings as plain public int fields, read directly or through
 * DeviceAdvanceHelper, and lists every field in toString.
 */
package com.dornenex.ppbase.vo;

import java.io.Serializable;

/**
 * Serializable, so instances can be written with Java serialization; every field defaults to 0
 * until assigned.
 */
public class DeviceAdvancedConfig implements Serializable {

    public int typeCanvasWidth;
    public int typeCanvasHeight;
    public int selectUserOrder;
    /**
     * typeLen, maxFoodCount, supportUnlimitedUser and isSupportBirthday have no accessor in
     * DeviceAdvanceHelper, so callers read these four fields directly and get no null-config
     * fallback.
     */
    public int typeLen;
    public int bodyAgeType;
    public int supportNickname;
    public int supportHistory;
    public int historicalDays;
    public int historicalType;
    public int maxFoodCount;
    public int syncTarget;
    public int supportUnlimitedUser;
    public int isSupportBirthday;

    @Override
    public String toString() {
        return "DeviceAdvancedConfig{" +
                "typeCanvasWidth=" + typeCanvasWidth +
                ", typeCanvasHeight=" + typeCanvasHeight +
                ", selectUserOrder=" + selectUserOrder +
                ", typeLen=" + typeLen +
                ", bodyAgeType=" + bodyAgeType +
                ", supportNickname=" + supportNickname +
                ", supportHistory=" + supportHistory +
                ", historicalDays=" + historicalDays +
                ", historicalType=" + historicalType +
                ", maxFoodCount=" + maxFoodCount +
                ", syncTarget=" + syncTarget +
                ", supportUnlimitedUser=" + supportUnlimitedUser +
                ", isSupportBirthday=" + isSupportBirthday +
                '}';
    }
}
