/*
 * Replacement for the OkGo HTTP library (not served by any registry): a GET or POST built by OkGo,
 * with its headers, and run by okhttp on its own thread; an IO failure is tried again retryCount
 * times, and a status that is not 2xx is an error. A JSON body reports its upload progress while it
 * is written.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;

public class Request<T, R extends Request> {
    private final String method;
    private final String url;
    private Object tag;
    private int retryCount;
    private String json;
    private HttpHeaders headers;

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request<T, R> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Request<T, R> retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public Request<T, R> headers(HttpHeaders headers) {
        this.headers = headers;
        return this;
    }

    public Request<T, R> upJson(String json) {
        this.json = json;
        return this;
    }

    public void execute(AbsCallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callback.onStart(this));
        new Thread(() -> {
            Response<T> result;
            try {
                okhttp3.Response raw = call(callback, main);
                if (!raw.isSuccessful()) {
                    raw.close();
                    throw new IOException("HTTP " + raw.code() + " " + raw.message());
                }
                if (!(callback instanceof FileCallback)) {
                    ResponseBody body = raw.body();
                    raw = raw.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
                }
                result = new Response<>(callback.convertResponse(raw), raw, null);
            } catch (Throwable e) {
                // An error result here never keeps the raw response, so getRawResponse() is null
                // in onError even for an HTTP status error, which OkGo still hands over with its
                // raw response.
                result = new Response<>(null, null, e);
            }
            Response<T> response = result;
            main.post(() -> {
                if (response.getException() == null) callback.onSuccess(response);
                else callback.onError(response);
                callback.onFinish();
            });
        }).start();
    }

    private okhttp3.Response call(AbsCallback<T> callback, Handler main) throws IOException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
        if (headers != null) builder.headers(Headers.of(headers.headersMap));
        byte[] bytes = (json == null ? "" : json).getBytes("UTF-8");
        if ("POST".equals(method)) {
            builder.post(new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse("application/json;charset=utf-8");
                }

                @Override
                public long contentLength() {
                    return bytes.length;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    for (int written = 0; written < bytes.length; ) {
                        int step = Math.min(8192, bytes.length - written);
                        sink.write(bytes, written, step);
                        written += step;
                        Progress progress = new Progress(written, bytes.length);
                        main.post(() -> callback.uploadProgress(progress));
                    }
                }
            });
        }
        for (int tries = 0; ; tries++) {
            try {
                return OkGo.getClient().newCall(builder.build()).execute();
            } catch (IOException e) {
                if (tries >= retryCount) throw e;
            }
        }
    }
}
