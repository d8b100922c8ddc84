/*
 * Replacement for the com.apkfuns.jsbridge library (not served by any registry): an array in the
 * argument of a page call.
 */
package com.apkfuns.jsbridge.module;

import com.apkfuns.jsbridge.JsBridge;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class JBArray {
    private final JsonArray json;
    private final JsBridge bridge;

    JBArray(JsonArray json, JsBridge bridge) {
        this.json = json;
        this.bridge = bridge;
    }

    public int size() {
        return json.size();
    }

    public Object get(int index) {
        return unwrap(json.get(index), bridge);
    }

    static Object unwrap(JsonElement e, JsBridge bridge) {
        if (e == null || e.isJsonNull()) return null;
        JBCallback callback = JBCallback.from(e, bridge);
        if (callback != null) return callback;
        if (e.isJsonObject()) return new JBMap(e.getAsJsonObject(), bridge);
        if (e.isJsonArray()) return new JBArray(e.getAsJsonArray(), bridge);
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? p.getAsNumber() : p.getAsString();
    }
}
