/*
 * Replacement for the OkGo HTTP library (not served by any registry): request headers.
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        // Null keys or values are stored here, while OkGo's HttpHeaders skips them.
        headersMap.put(key, value);
    }
}
