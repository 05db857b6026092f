/*
 * Reads fields from a possibly null DeviceAdvancedConfig through one shared stateless instance, so
 * callers need no null check of their own. Each int getter returns the matching field, or 0 when
 * the config is null. The two boolean checks return false for a null config.
 */
package com.dornenex.ppbase.vo;

public final class DeviceAdvanceHelper {

    /**
     * Singleton reached as DeviceAdvanceHelper.INSTANCE; the private constructor keeps other
     * classes from creating instances.
     */
    public static final DeviceAdvanceHelper INSTANCE = new DeviceAdvanceHelper();

    private DeviceAdvanceHelper() {
    }

    public final int getBodyAgeType(DeviceAdvancedConfig advancedConfig) {
        return advancedConfig != null ? advancedConfig.bodyAgeType : 0;
    }

    public final int getHistoricalDays(DeviceAdvancedConfig advancedConfig) {
        return advancedConfig != null ? advancedConfig.historicalDays : 0;
    }

    public final int getHistoricalType(DeviceAdvancedConfig advancedConfig) {
        return advancedConfig != null ? advancedConfig.historicalType : 0;
    }

    public final int getSelectUserOrder(DeviceAdvancedConfig advancedConfig) {
        return advancedConfig != null ? advancedConfig.selectUserOrder : 0;
    }

    public final int getSyncTarget(DeviceAdvancedConfig advancedConfig) {
        return advancedConfig != null ? advancedConfig.syncTarget : 0;
    }

    public final int getTypeCanvasHeight(DeviceAdvancedConfig advancedConfig) {
        return advancedConfig != null ? advancedConfig.typeCanvasHeight : 0;
    }

    public final int getTypeCanvasWidth(DeviceAdvancedConfig advancedConfig) {
        return advancedConfig != null ? advancedConfig.typeCanvasWidth : 0;
    }

    public final boolean isSupportHistory(DeviceAdvancedConfig advancedConfig) {
        return advancedConfig != null && advancedConfig.supportHistory == 1;
    }

    public final boolean isSupportNickname(DeviceAdvancedConfig advancedConfig) {
        // Only the value 2 counts as supported here, unlike isSupportHistory, which tests for 1,
        // so a stored 1 returns false.
        return advancedConfig != null && advancedConfig.supportNickname == 2;
    }
}
