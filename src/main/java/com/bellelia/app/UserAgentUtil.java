/*
 * Holds the WebView's user agent in a static field so it can be read later without a WebView; it
 * stays an empty string until setUserAgent has run.
 */
package com.bellelia.app;

import android.app.Activity;
import android.webkit.WebView;

/**
 * 保存 WebView 的 UserAgent，供 deviceInfo 使用
 */
public class UserAgentUtil {
    private static String userAgent = "";

    public static void setUserAgent(Activity activity, WebView webView) {
        userAgent = webView.getSettings().getUserAgentString();
    }

    public static String getUserAgent() {
        return userAgent;
    }
}
