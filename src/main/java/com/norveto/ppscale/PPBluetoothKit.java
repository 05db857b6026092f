/*
 * Holds the process-wide SDK core and the device configuration list, both in static fields reached
 * through the single instance. initSdk, setDeviceConfigJson and setNetConfig first create the core
 * if it is absent. They then turn a config path, raw JSON or an encoded string into JSON text,
 * which parseConfigJson deserialises with Gson into DeviceConfigVo objects. setConfigDeviceList
 * stores a non-empty result, and getDeviceConfigById searches it. Until one of these succeeds, or
 * overrideDeviceConfigList is called, the list is null and lookups return null.
 */
package com.norveto.ppscale;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dornenex.ppbase.vo.DeviceConfigVo;

import config.ConfigDecoder;

import core.SdkCore;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import lib.LibConfig;
import lib.LibStatus;

import util.ConfigFileReader;
import util.SdkLog;

public final class PPBluetoothKit {
    /**
     * Static, so every caller shares one core; ensureSdk creates it lazily, while setSdk replaces
     * it unconditionally.
     */
    public static SdkCore sdk;
    public static final PPBluetoothKit instance;
    public static final  String TAG;
    public static final int sdkVersion;
    /**
     * A later null or empty parse leaves the previously stored list in place.
     */
    public static List<DeviceConfigVo> deviceConfigList;

    static {
        TAG = "PPBluetoothKit";
        sdkVersion = 2;
        instance =  new PPBluetoothKit();
        deviceConfigList = null;
    }

    private PPBluetoothKit() {
    }

    public final int getSdkVersion() {
        return sdkVersion;
    }

    public final String getTag() {
        return TAG;
    }

    public final SdkCore getSdk() {
        return sdk;
    }

    public final void setSdk(SdkCore sdkCore) {
        sdk = sdkCore;
    }

    public final boolean isLibReady() {
        return LibStatus.isReady();
    }

    public final boolean isLibInitialized() {
        return LibStatus.isInitialized();
    }

    /**
     * Only the first call builds a core; later calls ignore their context and keep the existing
     * one.
     */
    public final void ensureSdk(Context context) {
        if (sdk == null) {
            SdkLog.info(TAG + " initSdk");
            sdk = new SdkCore(context);
        }
    }

    /**
     * The core is created before the path is checked, so even an empty configPath leaves a usable
     * core, while a null configPath throws at length(). A string such as "[{...}]" matches neither
     * suffix and is parsed directly as JSON.
     */
    public final void initSdk(Context context, String appKey, String secretKey, String configPath) throws IllegalAccessException {
        ensureSdk(context);
        if (configPath.length() == 0) {
            SdkLog.error(TAG + " initSdk Error configPath is empty");
            return;
        }
        // configPath is either a ".config" file, a ".json" file or the JSON content itself
        if (configPath.endsWith(".config")) {
            instance.initFromConfigFile(context, appKey, secretKey, configPath);
            return;
        }
        if (configPath.endsWith(".json")) {
            instance.initFromJsonFile(context, appKey, secretKey, configPath);
            return;
        } else {
            instance.parseConfigJson(configPath);
            return;
        }
    }

    public final void initFromJsonFile(Context context, String appKey, String secretKey, String configPath) {
        SdkLog.info(TAG + " initSdk appKey:" + appKey + " secretKey:***" + " configPath:" + configPath);
        // The file text is parsed as is; appKey and secretKey are only logged here.
        instance.parseConfigJson(ConfigFileReader.INSTANCE.read(context, configPath));
    }

    public final void initFromConfigFile(Context context, String appKey, String secretKey, String configPath) throws IllegalAccessException {
        SdkLog.info(TAG + " initSdk appKey: " + appKey + " secretKey: ***" + " configPath: " + configPath);
        // Packages with this prefix ignore the file and get the default configuration built from
        // the keys.
        if (context.getPackageName().startsWith("com.dornenex.demo")) {
            SdkLog.info(TAG + " apply default connfiguration");
            instance.parseConfigJson(ConfigDecoder.loadDefault(context, appKey, secretKey));
            return;
        }
        // Returns without parsing, so deviceConfigList keeps whatever it already held.
        if (configPath.contains("torre") && context.getPackageName().startsWith("com.dornenex.")) {
            SdkLog.info(TAG + " apply torre connfiguration");
            return;
        }
        // the demo app key is rejected so that integrators use their own credentials
        if (appKey.equals("DEMO_APP_KEY")) {
            SdkLog.error(TAG + " initSdk Error Please replace with your own AppKey, AppSecret, and config files ");
            throw new IllegalAccessException(TAG + " initSdk Error Please replace with your own AppKey, AppSecret, and config files ");
        }
        // The file content is decoded with the key pair before parsing.
        instance.parseConfigJson(ConfigDecoder.decode(appKey, secretKey, ConfigFileReader.INSTANCE.read(context, configPath)));
    }

    public final void setDebugMode(boolean debug) {
        SdkLog.error("SDK debug:" + debug);
        SdkLog.debug = debug;
        LibConfig.setDebug(debug);
    }

    public final void setDeviceConfigJson(Context context, String jsonStr) {
        SdkLog.info(TAG + " setDeviceConfigJsonStr");
        ensureSdk(context);
        instance.parseConfigJson(jsonStr);
    }

    /**
     * A null or empty string is ignored. Malformed JSON makes Gson throw, and the exception
     * reaches the caller before any state changes.
     */
    public final void parseConfigJson(String json) {
        if (json != null) {
            if (json.length() == 0) {
                return;
            }
            // The anonymous TypeToken subclass keeps the generic List<DeviceConfigVo> type, which
            // a class literal would erase.
            Type type = new TypeToken<List<DeviceConfigVo>>() {
            }.getType();
            List<DeviceConfigVo> list = new Gson().fromJson(json, type);

            SdkLog.info(TAG + " ----- initSdk device size " + (list != null ? list.size() : null));
            instance.setConfigDeviceList(list);
        }
    }

    /**
     * Bypasses the emptiness check, so null or an empty list is stored exactly as given.
     */
    public final void overrideDeviceConfigList(List<DeviceConfigVo> list) {
        deviceConfigList = list;
    }

    public final List<DeviceConfigVo> getDeviceConfigList() {
        return deviceConfigList;
    }

    public final void setNetConfig(Context context, String appKey, String secretKey, String encryptStr) {
        ensureSdk(context);
        SdkLog.info(TAG + " setNetConfig appKey: " + appKey + " secretKey: ***");
        String json = ConfigDecoder.decode(appKey, secretKey, encryptStr);
        instance.logNetConfigJson(json);
        instance.parseConfigJson(json);
    }

    public final void logNetConfigJson(String json) {
        String prefix = TAG + " setNetConfig json";
        if (json.length() <= 3000) {
            SdkLog.info(prefix + ": " + json);
            return;
        }
        SdkLog.info(prefix + ": JSON内容较长，分段显示 (总长度: " + json.length() + ")");
        // long JSON is logged in chunks of 3000 characters
        int segment = 1;
        int end;
        // Example: 7000 characters give chunks [0,3000), [3000,6000) and [6000,7000), so segment
        // ends at 4 and the summary reports 3 segments.
        for (int start = 0; start < json.length(); start = end) {
            end = Math.min(start + 3000, json.length());
            SdkLog.info(prefix + " 第" + segment + "段: " + json.substring(start, end));
            segment++;
        }
        SdkLog.info(prefix + ": JSON内容打印完成，共" + (segment - 1) + "段");
    }

    public final void setConfigDeviceList(List<DeviceConfigVo> list) {
        // A rejected empty list is still walked below, and each element of any non-null list is
        // logged in detail.
        if (list == null || list.isEmpty()) {
            SdkLog.error(TAG + " setConfigDeviceList Error deviceConfigVos is empty");
        } else {
            deviceConfigList = list;
        }
        if (list != null) {
            for (DeviceConfigVo deviceConfigVo : list) {
                SdkLog.detail(TAG + " : " + deviceConfigVo);
            }
        }
    }

    /**
     * Returns the first entry whose id matches, so later duplicates are never found. It returns
     * null when no list is set or nothing matches.
     */
    public final DeviceConfigVo getDeviceConfigById(int deviceId) {
        List<DeviceConfigVo> deviceConfigVos = deviceConfigList;
        DeviceConfigVo deviceConfigVo = null;
        if (deviceConfigVos == null) {
            return null;
        }
        Iterator<DeviceConfigVo> it = deviceConfigVos.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            DeviceConfigVo next = it.next();
            if (next.getId() == deviceId) {
                deviceConfigVo = next;
                break;
            }
        }
        return deviceConfigVo;
    }
}
