/*
 * Replacement for the com.apkfuns.jsbridge library (not served by any registry), written from this
 * project's callers: the bridge's settings.
 */
package com.apkfuns.jsbridge;

import java.util.ArrayList;
import java.util.List;

public class JsBridgeConfig {
    private static final JsBridgeConfig INSTANCE = new JsBridgeConfig();

    String protocol = "JsBridge";
    String loadReadyMethod;
    boolean debug;
    final List<Class<?>> modules = new ArrayList<>();

    public static JsBridgeConfig getSetting() {
        return INSTANCE;
    }

    public JsBridgeConfig setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public JsBridgeConfig registerDefaultModule(Class<?>... classes) {
        for (Class<?> c : classes) {
            if (!modules.contains(c)) modules.add(c);
        }
        return this;
    }

    public JsBridgeConfig setLoadReadyMethod(String method) {
        loadReadyMethod = method;
        return this;
    }

    public JsBridgeConfig debugMode(boolean debug) {
        this.debug = debug;
        return this;
    }
}
