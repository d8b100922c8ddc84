/*
 * Replacement for the com.apkfuns.jsbridge library (not served by any registry): a function that the
 * page passed; apply calls it, from any thread, on the UI thread of the bridge's WebView.
 */
package com.apkfuns.jsbridge.module;

import com.apkfuns.jsbridge.JsBridge;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JBCallback {
    static final String KEY = "__callback";
    private final String id;
    private final JsBridge bridge;

    private JBCallback(String id, JsBridge bridge) {
        this.id = id;
        this.bridge = bridge;
    }

    static JBCallback from(JsonElement e, JsBridge bridge) {
        if (e == null || !e.isJsonObject()) return null;
        JsonObject o = e.getAsJsonObject();
        return o.size() == 1 && o.has(KEY) ? new JBCallback(o.get(KEY).getAsString(), bridge) : null;
    }

    public void apply(Object... args) {
        Gson gson = new Gson();
        StringBuilder list = new StringBuilder();
        for (Object arg : args) {
            if (list.length() > 0) list.append(',');
            list.append(arg instanceof JsonElement ? arg.toString() : gson.toJson(arg));
        }
        bridge.evaluateJavascript("window." + bridge.getProtocol() + ".__invoke('" + id + "',[" + list + "]);");
    }
}
