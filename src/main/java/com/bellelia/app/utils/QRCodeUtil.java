/*
 * Starts QRCodeActivity for a bridge scan request and later sends the scanned text back to that
 * same request. The request JBMap is kept in a static field between the two calls, so a new scan
 * replaces the previous one.
 */
package com.bellelia.app.utils;

import android.content.Intent;

import com.apkfuns.jsbridge.module.JBMap;
import com.blankj.utilcode.util.ActivityUtils;
import com.google.gson.JsonObject;
import com.bellelia.app.QRCodeActivity;
import com.bellelia.app.jsmodule.JsBridgeTools;

public class QRCodeUtil {

    private static JBMap mDataMap;

    public static void JsScanQRCode(JBMap dataMap) {
        mDataMap = dataMap;
        openQRCode();
    }

    private static void openQRCode() {
        Intent intent = new Intent(ActivityUtils.getTopActivity(), QRCodeActivity.class);
        // Uses request code 99 on the current top activity, so that activity's onActivityResult
        // receives the outcome.
        ActivityUtils.getTopActivity().startActivityForResult(intent, 99);
    }

    /**
     * Drops the result when no scan request is stored; otherwise it replies with {"data": result}.
     */
    public static void callJsSuccessHandlerResult(String result){
        if (mDataMap==null) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("data",result);
        JsBridgeTools.callSuccessHandlerResult(mDataMap,jsonObject);
    }
}
