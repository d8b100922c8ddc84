/*
 * Builds JavaScript snippets and runs them in one WebView through loadUrl with a JavaScript:
 * prefix, so a web page can call native modules and get results back. A window injection method
 * first stores the WebView and module name in static fields and creates window.kuang. The register
 * methods then add functions to that object, each calling the global callNative, which files its
 * options in a calls table and evals a call into the JsBridge module. Results travel back through
 * the call*HandlerResult methods, which look up a named callback in the JBMap a module method
 * received and apply the data to it.
 */
package com.bellelia.app.jsmodule;

import android.webkit.WebView;

import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JsStaticModule;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class JsBridgeTools extends JsStaticModule {

    /**
     * Same as injectMethodToWindow, except callNative is built to dispatch to JsBridge.<module>,
     * and the module name is kept for the later ready events. Assigning window.kuang replaces any
     * earlier object, so this must run before handlers or properties are added.
     */
    public static void injectMethodToWindowWithModule(WebView webView, String module) {
        mWebView = webView;
        mModule = module;
        String js = "JavaScript:" + "(function(){ " +
                "window." + protocolName + " = { " +
                "a: 1 " +
                "};" +
                "})();";
        mWebView.loadUrl(js);
        injectMethodToWebViewWithModule(module);
    }

     /**
      * Name of the window object that every register and property method writes into; the window
      * injection methods create it with a placeholder field a.
      */
     static String protocolName = "kuang";
    /**
     * Every method that loads script or clears the key listener dereferences this, so a window
     * injection method must run first or a NullPointerException follows. Only one WebView is
     * served at a time, since a later injection replaces it.
     */
    private static WebView mWebView = null;
    /**
     * The module that callNative dispatches to, as the last window injection set it.
     */
    private static String mModule = "module";

    /**
     * Resets the module to "module", so callNative dispatches to JsBridge.module, the same target
     * that injectMethodToWebView hard-codes.
     */
    public static void injectMethodToWindow(WebView webView) {
        mWebView = webView;
        mModule = "module";
        String js = "JavaScript:" + "(function(){ " +
                "window." + protocolName + " = { " +
                "a: 1 " +
                "};" +
                "})();";
        mWebView.loadUrl(js);
        injectMethodToWebView();
    }

    /**
     * After firing the event, callNative is injected again for the same module, which also resets
     * the pending calls table to empty.
     */
    public static void isReady() {
        String js = "JavaScript:" + "window.dispatchEvent(new CustomEvent('kuang_is_ready'));";
        mWebView.loadUrl(js);
        injectMethodToWebViewWithModule(mModule);
    }

    /**
     * Mirrors isReady with the push_is_ready event, and likewise re-creates callNative for the
     * stored module.
     */
    public static void pushIsReady() {
        String js = "JavaScript:" + "window.dispatchEvent(new CustomEvent('push_is_ready'));";
        mWebView.loadUrl(js);
        injectMethodToWebViewWithModule(mModule);
    }

    /**
     * Writes one assignment per entry into a single script. String values go in as they are, so
     * they must already be JavaScript expressions; any other value is written as JSON, e.g. the
     * entry is_ready=true gives window.kuang.is_ready = true;. A null map injects nothing.
     */
    public static void injectPropertyToWebView(Map<String, Object> map) {
        if (map == null) return;
        String js = "";
        for (Map.Entry entry : map.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            String val = value instanceof String ? String.valueOf(value) : GsonUtils.toJson(value);
            js += ("window." + protocolName + "." + key + " = " + val + ";");
        }
        String finalJs = "JavaScript:" + js;
        mWebView.loadUrl(finalJs);
    }

    /**
     * Appends a script tag that loads a console library from a remote CDN and creates its console
     * once the script has loaded; document.body must already exist.
     */
    public static void injectVconsoleToWebView() {
        String js = "JavaScript:" + "(function () {" + " var script = document.createElement('script');" + " script.src='https://cdn.bootcss.com/vConsole/3.3.4/vconsole.min.js';" + " document.body.appendChild(script); script.onload = function () { var vConsole = new VConsole(); }" + " })();";
        mWebView.loadUrl(js);
    }

    /**
     * Adds window.kuang.<handlerName>(options), which forwards to callNative under the same name.
     * A missing options argument is replaced with a placeholder object, because callNative sets
     * eventId and eventName on it and would throw on undefined.
     */
    public static void registerHandler(String handlerName) {
        String js = handlerName + " = function(options) {" +
                "           if(options === undefined){options = {aa:'aa'}};" +
                "            callNative('" + handlerName + "', options);" +
                "          }";
        js = "window." + protocolName + "." + js;
        js = "JavaScript:" + js;
        mWebView.loadUrl(js);
    }

    /**
     * The generated function bundles params and a page callback as {options, success}, so the
     * native side can answer through callSuccessHandlerResult, which reads the success key.
     */
    public static void registerCallHandler(String handlerName) {
        String js = handlerName + " = function(params,func) {" +
                "            var objects = {options: params, success: func};" +
                "            callNative('" + handlerName + "', objects);" +
                "          }";
        js = "window." + protocolName + "." + js;
        js = "JavaScript:" + js;
        mWebView.loadUrl(js);
    }

    /**
     * Like registerCallHandler, but it picks the eventId itself as the current millisecond count
     * and returns it to the page as {eventId}, so the caller learns the key under which callNative
     * filed the call.
     */
    public static void registerCallHandlerReturnValue(String handlerName) {
        String js = handlerName + " = function(params,func) {" +
                "            var eventId = new Date()*1; " +
                "            var objects = {options: params, success: func, eventId: eventId};" +
                "            callNative('" + handlerName + "', objects);" +
                "            return { eventId: eventId };" +
                "          }";
        js = "window." + protocolName + "." + js;
        js = "JavaScript:" + js;
        mWebView.loadUrl(js);
    }

    /**
     * Defines a global calls table and callNative, which dispatches to
     * JsBridge.module.<eventName>(options) via eval. When the options carry no eventId, one is
     * made by appending the event name to the current millisecond count: a count of 1234 with
     * openFile gives the key "1234openFile". Each run replaces calls with a new empty object.
     */
    public static void injectMethodToWebView() {
        String js = "JavaScript:" +
                "var calls = {};" +
                "        function callNative(eventName, options) {" +
                "          console.log(eventName);" +
                "          if(options.eventId === undefined){options.eventId = new Date()*1 + eventName;}" +
                "          options.eventName = eventName;" +
                "          calls[options.eventId] = options;" +
                "          var js = 'JsBridge.module.'+eventName+'(options);';" +
                "          eval(js);" +
                "        }";
        mWebView.loadUrl(js);
    }

    /**
     * Same script as injectMethodToWebView, with the module name spliced into the dispatch
     * expression; a module of "module" produces identical code.
     */
    public static void injectMethodToWebViewWithModule(String module) {
        String js = "var calls = {};" +
                "        function callNative(eventName, options) {" +
                "          console.log(eventName);" +
                "          if(options.eventId === undefined){options.eventId = new Date()*1 + eventName;}" +
                "          options.eventName = eventName;" +
                "          calls[options.eventId] = options;" +
                "          var js = 'JsBridge."+module+".'+eventName+'(options);';" +
                "          eval(js);" +
                "        }";

        String finalJs = "JavaScript:" + js;
        mWebView.loadUrl(finalJs);
    }

    public static void removeGobackListener() {
        mWebView.setOnKeyListener(null);
    }

    /**
     * Looks up the callback stored under the eventId key of the options map and applies the data;
     * a missing callback makes this a no-op. The Map overload below differs only in the type of
     * data passed on.
     */
    public static void callHandlerResult(String eventId, JBMap options, JsonObject data) {
        JBCallback handler = options.getCallback(eventId);
        if (handler != null) {
            handler.apply(data);
        }
    }

    public static void callHandlerResult(String eventId, JBMap options, Map data) {
        JBCallback handler = options.getCallback(eventId);
        if (handler != null) {
            handler.apply(data);
        }
    }

    /**
     * Each success overload reads the callback under the key success, which registerCallHandler's
     * generated function supplies, and does nothing if it is absent.
     */
    public static void callSuccessHandlerResult(JBMap options, String data) {
        JBCallback handler = options.getCallback("success");
        if (handler != null) {
            handler.apply(data);
        }
    }

    public static void callSuccessHandlerResult(JBMap options, JsonObject data) {
        JBCallback handler = options.getCallback("success");
        if (handler != null) {
            handler.apply(data);
        }
    }

    public static void callSuccessHandlerResult(JBMap options, boolean data) {
        JBCallback handler = options.getCallback("success");
        if (handler != null) {
            handler.apply(data);
        }
    }

    /**
     * Converts the map to a JsonObject by a Gson round trip before applying it; serializeNulls
     * keeps entries with null values as JSON null keys instead of dropping them.
     */
    public static void callSuccessHandlerResult(JBMap options, Map data) {
        JBCallback handler = options.getCallback("success");
        Gson gson = new GsonBuilder().serializeNulls().create();
        JsonObject jsonObject = gson.fromJson(gson.toJson(data), JsonObject.class);
        if (handler != null) {
            handler.apply(jsonObject);
        }
    }

    public static void callSuccessHandlerResult(JBMap options, List data) {
        JBCallback handler = options.getCallback("success");
        if (handler != null) {
            handler.apply(data);
        }
    }

    public static void callSuccessHandlerResult(JBMap options, JsonArray data) {
        JBCallback handler = options.getCallback("success");
        if (handler != null) {
            handler.apply(data);
        }
    }

    /**
     * Same pattern as the success overloads, with the callback stored under the key complete.
     */
    public static void callCompleteHandlerResult(JBMap options, String data) {
        JBCallback handler = options.getCallback("complete");
        if (handler != null) {
            handler.apply(data);
        }
    }

    /**
     * Uses the callback under the key progress; the map gets the same null-preserving Gson
     * conversion as the success overload for maps.
     */
    public static void callProgressHandlerResult(JBMap options, Map data) {
        JBCallback handler = options.getCallback("progress");
        Gson gson = new GsonBuilder().serializeNulls().create();
        JsonObject jsonObject = gson.fromJson(gson.toJson(data), JsonObject.class);
        if (handler != null) {
            handler.apply(jsonObject);
        }
    }

    /**
     * The failure overloads use the callback under the key fail. This String one applies data even
     * when it is null, while the JsonObject one below skips a null object.
     */
    public static void callErrorHandlerResult(JBMap options, String data) {
        JBCallback handler = options.getCallback("fail");
        if (handler != null) {
            handler.apply(data);
        }
    }

    public static void callErrorHandlerResult(JBMap options, JsonObject data) {
        JBCallback handler = options.getCallback("fail");
        if (handler != null && data != null) {
            handler.apply(data);
        }
    }

    /**
     * Converts with GsonUtils rather than the null-preserving Gson used above, and skips the
     * callback when the conversion yields null.
     */
    public static void callErrorHandlerResult(JBMap options, Map data) {
        JBCallback handler = options.getCallback("fail");
        JsonObject jsonObject = GsonUtils.fromJson(GsonUtils.toJson(data), JsonObject.class);
        if (handler != null && jsonObject != null) {
            handler.apply(jsonObject);
        }
    }

}
