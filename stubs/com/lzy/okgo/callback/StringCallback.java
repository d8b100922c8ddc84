/*
 * Replacement for the OkGo HTTP library (not served by any registry): a response read as text.
 */
package com.lzy.okgo.callback;

public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        // A null body throws here, where OkGo's string converter returns null.
        return response.body().string();
    }
}
