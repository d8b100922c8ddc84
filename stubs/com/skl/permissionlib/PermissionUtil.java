/*
 * Replacement for the com.skl.permissionlib runtime-permission library (not served by any registry),
 * written from this project's callers; the request itself is handed on to utilcode's PermissionUtils.
 */
package com.skl.permissionlib;

import android.app.Activity;
import android.text.TextUtils;

import com.blankj.utilcode.util.PermissionUtils;

import java.util.List;

public class PermissionUtil {
    private String[] permissions = new String[0];
    private String perName = "";

    public static PermissionUtil builder(Activity activity) {
        return new PermissionUtil();
    }

    public PermissionUtil addPermissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionUtil addPerName(String perName) {
        this.perName = perName;
        return this;
    }

    public void execute(PermissionsInterface callback) {
        PermissionUtils.permission(permissions).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> granted) {
                callback.allAgree();
            }

            @Override
            public void onDenied(List<String> deniedForever, List<String> denied) {
                if (!deniedForever.isEmpty()) {
                    callback.refusAndNotPrompt(perName);
                } else {
                    callback.refuse(TextUtils.join(",", denied));
                }
            }
        }).request();
    }
}
