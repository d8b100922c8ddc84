/*
 * Collects device, app and stored offline-cache settings into a Gson JsonObject, reports whether
 * the running app is debuggable, and recolours the status bar. All of these act on whichever
 * activity is on top at call time. The static methods are independent of each other; they share
 * only the kuangVersion string, which getDeviceInfo reports.
 */
package com.bellelia.app.utils;

import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.bellelia.app.UserAgentUtil;

import java.util.HashMap;

public class KuangUtil {

    /**
     * Reported as the "kuangVersion" field of getDeviceInfo; it is public and not final, so other
     * code can reassign it before that call.
     */
    public static String kuangVersion = "2.2.3";

    /**
     * Tests FLAG_DEBUGGABLE on the top activity's application info; any exception, for example
     * when there is no top activity, yields false instead of propagating.
     */
    public static boolean isDebug() {
        try {
            return (ActivityUtils.getTopActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Fills a raw HashMap and converts it to a JsonObject through a JSON text round trip, so
     * numbers and booleans come out as JSON primitives; "DeviceLocale" is fixed to an empty string
     * and "homeIndicatorHeight" to 0.
     */
    public static JsonObject getDeviceInfo() {
        HashMap deviceMap = new HashMap();
        deviceMap.put("DeviceUniqueID", DeviceUtils.getUniqueDeviceId());
        deviceMap.put("DeviceName", Build.BOARD);
        deviceMap.put("DeviceManufacturer", Build.MANUFACTURER);
        deviceMap.put("DeviceBrand", Build.BRAND);
        deviceMap.put("DeviceModel", DeviceUtils.getModel());
        deviceMap.put("DeviceID", Build.ID);
        deviceMap.put("DeviceLocale", "");
        deviceMap.put("SystemName", "Android");
        deviceMap.put("SystemVersion", DeviceUtils.getSDKVersionName());
        deviceMap.put("AppVersion", AppUtils.getAppVersionName());
        deviceMap.put("BundleId", AppUtils.getAppPackageName());
        deviceMap.put("buildVersion", AppUtils.getAppVersionCode());
        deviceMap.put("kuangVersion", KuangUtil.kuangVersion);
        deviceMap.put("UserAgent", UserAgentUtil.getUserAgent());
        deviceMap.put("Timezone", Utils.getTimeZone());
        // The status bar height comes from BarUtils in pixels and is passed through Utils.px2dip
        // with the top activity before being stored.
        deviceMap.put("StatusBarHeight", Utils.px2dip(ActivityUtils.getTopActivity(), BarUtils.getStatusBarHeight()));
        deviceMap.put("IsEmulator", DeviceUtils.isEmulator());
        deviceMap.put("IsTablet", DeviceUtils.isTablet());
        deviceMap.put("homeIndicatorHeight", 0);
        // These three values come from the default SPUtils store, so keys never written read back
        // as the library defaults (false or an empty string).
        deviceMap.put("H5OffLineCache", SPUtils.getInstance().getBoolean("H5OffLineCache"));
        deviceMap.put("H5ResourceVersion", SPUtils.getInstance().getString("H5ResourceVersion"));
        deviceMap.put("H5OffLineCacheUrl", SPUtils.getInstance().getString("H5OffLineCacheUrl"));
        return GsonUtils.fromJson(GsonUtils.toJson(deviceMap), JsonObject.class);
    }

    /**
     * Both branches apply the same colour and differ only in the light-mode flag: "light-content"
     * turns light mode off, and any other style turns it on; statusBarStyle must not be null.
     */
    public static void setStatusBarColor(String statusBarColor, String statusBarStyle) {
        if (statusBarStyle.equals("light-content")) {
            BarUtils.setStatusBarColor(ActivityUtils.getTopActivity(), ColorUtils.string2Int(statusBarColor), true);
            BarUtils.setStatusBarLightMode(ActivityUtils.getTopActivity(), false);
        } else {
            BarUtils.setStatusBarColor(ActivityUtils.getTopActivity(), ColorUtils.string2Int(statusBarColor), true);
            BarUtils.setStatusBarLightMode(ActivityUtils.getTopActivity(), true);
        }
    }
}
