/*
 * Replacement for the OkGo HTTP library (not served by any registry): what a request reports, all on
 * the main thread: onStart, progress, onSuccess or onError, onFinish.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {
    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onCacheSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }

    public void uploadProgress(Progress progress) {
    }

    public void downloadProgress(Progress progress) {
    }

    /** Turns the raw response into the body, on the request's thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
