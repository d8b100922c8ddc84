/*
 * Replacement for the OkGo HTTP library (not served by any registry): the outcome of a request.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final okhttp3.Response rawResponse;
    private final Throwable exception;

    public Response(T body, okhttp3.Response rawResponse, Throwable exception) {
        this.body = body;
        this.rawResponse = rawResponse;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public String message() {
        // Without a raw response this falls back to the exception's message, where OkGo returns
        // null.
        return rawResponse != null ? rawResponse.message() : exception != null ? exception.getMessage() : null;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }

    public Throwable getException() {
        return exception;
    }
}
