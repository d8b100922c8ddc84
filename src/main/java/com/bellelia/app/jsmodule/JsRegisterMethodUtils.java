/*
 * Sets up the kuang bridge on a loaded page. It creates window.kuang and callNative, lets the
 * JsBridge library inject its own script, and adds one function per native feature. Last, it
 * publishes ready flags and device info as properties. The window object is created first because
 * every later step writes into it.
 */
package com.bellelia.app.jsmodule;

import android.webkit.WebView;

import com.apkfuns.jsbridge.JsBridge;
import com.bellelia.app.utils.KuangUtil;

import java.util.HashMap;

public class JsRegisterMethodUtils {

    public static void registerKuang(JsBridge jsBridge, WebView webView) {
        JsBridgeTools.injectMethodToWindow(webView);

        // Lets the JsBridge library add its script to the page; callNative's eval refers to the
        // JsBridge object in that page.
        jsBridge.injectJs(webView);

        // Built here but injected only at the end. deviceInfo is written as JSON unless KuangUtil
        // returns a String, which would be inserted as it is.
        HashMap<String, Object> map = new HashMap<>();
        map.put("is_ready", true);
        map.put("push_is_ready", true);
        map.put("deviceInfo", KuangUtil.getDeviceInfo());

        // test takes a page callback; the registerHandler functions below forward only their
        // options.
        JsBridgeTools.registerCallHandler("test");
        JsBridgeTools.registerHandler("scanQRCode");
        JsBridgeTools.registerHandler("setStatusBar");
        JsBridgeTools.registerHandler("webViewMargin");
        JsBridgeTools.registerHandler("openNavigationWebView");
        JsBridgeTools.registerHandler("openCamera");
        JsBridgeTools.registerHandler("pickMedia");
        JsBridgeTools.registerHandler("uploadFile");
        JsBridgeTools.registerHandler("uploadFileWithFormData");
        JsBridgeTools.registerHandler("openFile");
        JsBridgeTools.registerHandler("pickFile");
        JsBridgeTools.registerHandler("compressVideo");
        JsBridgeTools.registerHandler("download");
        JsBridgeTools.registerHandler("downloadWithFileName");

        JsBridgeTools.registerHandler("wxLogin");
        JsBridgeTools.registerHandler("qqLogin");
        JsBridgeTools.registerHandler("sinaWeiBoLogin");

        JsBridgeTools.registerHandler("shareToQQ");
        JsBridgeTools.registerHandler("shareToSinaWeiBo");
        JsBridgeTools.registerHandler("shareToSystem");
        JsBridgeTools.registerHandler("shareToWeChat");
        JsBridgeTools.registerHandler("loadUrl");
        JsBridgeTools.registerHandler("openFace");
        JsBridgeTools.registerHandler("closeFace");

        // addEventListener returns the eventId it filed the call under, so the page can match
        // later results to it.
        JsBridgeTools.registerCallHandlerReturnValue("addEventListener");
        if (KuangUtil.isDebug()) JsBridgeTools.injectVconsoleToWebView();
        JsBridgeTools.injectPropertyToWebView(map);

    }

}
