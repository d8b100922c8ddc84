/*
 * Replacement for the com.apkfuns.jsbridge library (not served by any registry): the argument of a
 * page call. An absent key gives null, 0 or false; a page function comes back as a JBCallback.
 */
package com.apkfuns.jsbridge.module;

import com.apkfuns.jsbridge.JsBridge;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;

public class JBMap {
    private final JsonObject json;
    private final JsBridge bridge;

    public JBMap(JsonObject json, JsBridge bridge) {
        this.json = json;
        this.bridge = bridge;
    }

    private JsonElement value(String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    public String getString(String key) {
        JsonElement e = value(key);
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public int getInt(String key) {
        JsonElement e = value(key);
        return e != null && e.isJsonPrimitive() ? e.getAsInt() : 0;
    }

    public boolean getBoolean(String key) {
        JsonElement e = value(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    public JBMap getJBMap(String key) {
        JsonElement e = value(key);
        return e != null && e.isJsonObject() ? new JBMap(e.getAsJsonObject(), bridge) : null;
    }

    public JBArray getJBArray(String key) {
        JsonElement e = value(key);
        return e != null && e.isJsonArray() ? new JBArray(e.getAsJsonArray(), bridge) : null;
    }

    public JBCallback getCallback(String key) {
        return JBCallback.from(value(key), bridge);
    }

    public boolean hasKey(String key) {
        return json.has(key);
    }

    public Set<String> keySet() {
        return json.keySet();
    }

    public boolean isEmpty() {
        return json.size() == 0;
    }

    public Object get(String key) {
        return JBArray.unwrap(value(key), bridge);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
