/*
 * Replacement for the OkGo HTTP library (not served by any registry), written from this project's
 * callers; the HTTP itself is done by okhttp 3.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.base.Request;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    public static <T> Request<T, Request> get(String url) {
        return new Request<>("GET", url);
    }

    public static <T> Request<T, Request> post(String url) {
        return new Request<>("POST", url);
    }
}
