/*
 * Replacement for the com.apkfuns.jsbridge library (not served by any registry), written from this
 * project's callers. injectJs defines window.<protocol>.<module>.<method>(arg) in the page; each call
 * sends its argument as JSON through prompt("<protocol>:" + json), functions replaced by callback ids
 * that JBCallback later calls back through the WebView.
 */
package com.apkfuns.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class JsBridge {
    private final JsBridgeConfig config = JsBridgeConfig.getSetting();
    private List<JsModule> modules = new ArrayList<>();
    private WebView webView;

    public static JsBridge loadModule() {
        JsBridge bridge = new JsBridge();
        for (Class<?> c : bridge.config.modules) {
            try {
                bridge.modules.add((JsModule) c.getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                throw new IllegalArgumentException("can't create module " + c, e);
            }
        }
        return bridge;
    }

    public void injectJs(WebView webView) {
        this.webView = webView;
        String p = "window." + config.protocol;
        StringBuilder js = new StringBuilder("javascript:(function(){var P=" + p + "=" + p + "||{};"
                + "P.__cb=P.__cb||{};P.__seq=P.__seq||0;"
                + "function enc(v){if(typeof v==='function'){var id='cb'+(++P.__seq);P.__cb[id]=v;return {__callback:id};}"
                + "if(Array.isArray(v)){return v.map(enc);}"
                + "if(v!==null&&typeof v==='object'){var o={};for(var k in v){o[k]=enc(v[k]);}return o;}return v;}"
                + "function call(m,f,a){return prompt('" + config.protocol + ":'+JSON.stringify({module:m,method:f,arg:enc(a===undefined?{}:a)}));}"
                + "P.__invoke=function(id,args){var f=P.__cb[id];if(typeof f==='function'){f.apply(null,args);}};");
        for (JsModule module : modules) {
            String name = moduleName(module);
            String target = name.isEmpty() ? "P" : "P." + name;
            if (!name.isEmpty()) js.append(target).append("=").append(target).append("||{};");
            for (Method m : module.getClass().getMethods()) {
                if (m.isAnnotationPresent(JSBridgeMethod.class)) {
                    js.append(target).append(".").append(m.getName()).append("=function(a){return call('")
                            .append(name).append("','").append(m.getName()).append("',a);};");
                }
            }
        }
        if (config.loadReadyMethod != null) {
            js.append("if(typeof window.").append(config.loadReadyMethod).append("==='function'){window.")
                    .append(config.loadReadyMethod).append("();}");
        }
        webView.loadUrl(js.append("})();").toString());
    }

    public boolean callJsPrompt(String message, JsPromptResult result) {
        String prefix = config.protocol + ":";
        if (message == null || !message.startsWith(prefix) || webView == null) return false;
        JsonObject call;
        try {
            call = JsonParser.parseString(message.substring(prefix.length())).getAsJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
        String moduleName = call.has("module") ? call.get("module").getAsString() : "";
        String methodName = call.has("method") ? call.get("method").getAsString() : "";
        JBMap map = new JBMap(call.has("arg") && call.get("arg").isJsonObject() ? call.getAsJsonObject("arg") : new JsonObject(), this);
        Runnable run = null;
        for (JsModule module : modules) {
            if (!moduleName.equals(moduleName(module))) continue;
            for (Method m : module.getClass().getMethods()) {
                if (m.getName().equals(methodName) && m.isAnnotationPresent(JSBridgeMethod.class)) {
                    run = () -> {
                        try {
                            m.invoke(module, map);
                        } catch (Exception e) {
                            Log.e("JsBridge", moduleName + "." + methodName, e);
                        }
                    };
                }
            }
        }
        if (run != null) runOnUiThread(run);
        else if (config.debug) Log.w("JsBridge", "no method " + moduleName + "." + methodName);
        result.confirm("");
        return true;
    }

    /** Runs a script in the WebView that the bridge was injected into; from any thread. */
    public void evaluateJavascript(String js) {
        runOnUiThread(() -> {
            if (webView != null) webView.evaluateJavascript(js, null);
        });
    }

    public String getProtocol() {
        return config.protocol;
    }

    public void release() {
        webView = null;
        modules = new ArrayList<>();
    }

    private static String moduleName(JsModule module) {
        String name = module.getModuleName();
        return name == null ? "" : name;
    }

    private static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
