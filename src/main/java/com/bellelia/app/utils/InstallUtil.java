/*
 * Installs an APK through the system installer and handles the per-app permission to install
 * unknown apps: checkInstallPermission answers at once, openInstallPermissionSetting sends the
 * user to the settings page and checks again on return, and installAPK starts the installer with
 * FileUtil's content Uri.
 */
package com.bellelia.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * 安装 APK：检查/申请"安装未知应用"权限，调起系统安装器
 */
public class InstallUtil {

    public interface InstallPermissionCallBack {
        void onGranted();

        void onDenied();
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    /**
     * Exactly one of the two callbacks runs, synchronously.
     */
    public static void checkInstallPermission(Activity activity, InstallPermissionCallBack callBack) {
        if (canInstall(activity)) {
            callBack.onGranted();
        } else {
            callBack.onDenied();
        }
    }

    /**
     * 打开本应用的"安装未知应用"设置页，用户返回后回调结果
     */
    public static void openInstallPermissionSetting(Activity activity, InstallPermissionCallBack callBack) {
        // The listener is registered before the settings page opens and removes itself on the
        // first resume, so the check runs once, when the user comes back.
        ActivityUtils.addActivityLifecycleCallbacks(activity, new Utils.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                ActivityUtils.removeActivityLifecycleCallbacks(resumed, this);
                checkInstallPermission(resumed, callBack);
            }
        });
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * onSuccess means the installer screen was started, not that installation finished; failing to
     * build the Uri or to start the screen goes to onFail.
     */
    public static void installAPK(Activity activity, String path, InstallCallBack callBack) {
        try {
            Uri uri = FileUtil.getUriForFile(activity, new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            callBack.onSuccess();
        } catch (Exception e) {
            callBack.onFail(e);
        }
    }

    private static boolean canInstall(Activity activity) {
        // Before Android 8.0 there is no per-app install permission, so older versions always
        // count as allowed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls();
    }
}
