package com.bellelia.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import android.webkit.JsPromptResult;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the tests: starts MainActivity, agrees the privacy dialog, lets the page load, sends
 * bridge prompts as the injected script does and reads the JS that the callbacks run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Bridge.RecordingWebView.class)
public abstract class Bridge {
    /**
     * Set by start() and null until then, which stop() checks before tearing down.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected WebView webView;

    /** Keeps every script that a WebView is given, loaded or evaluated. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static and shared by every WebView, so it holds scripts from all of them until start()
         * or send() clears it.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            scripts.add(url);
            super.loadUrl(url);
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * Robolectric makes a new Application for each test; utilcode's provider only sees the first.
     * External storage is mounted, as on a phone, so that the app's external folders exist.
     */
    @Before
    public void initUtils() {
        Utils.init(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    protected void start() {
        RecordingWebView.scripts.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The latest dialog is the privacy dialog, whose agree button stores consent and posts the
        // privacy event; idle(0) then runs whatever that left queued before the WebView is read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.privacy_agree).performClick();
        idle(0);
        webView = activity.findViewById(R.id.web_view);
        // Reporting 100 percent progress completes the load for the chrome client, after which the
        // injected scripts are in the list.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
    }

    @After
    public void stop() {
        // The activity goes through its full teardown, clearCaches drops EventBus's cached
        // subscriber lookups, and clearing preferences removes the stored privacy flag, so the
        // next start() finds the dialog again.
        if (controller != null) controller.pause().stop().destroy();
        EventBus.clearCaches();
        SPUtils.getInstance().clear();
    }

    /** A 40 x 30 PNG in the app's files. */
    protected File photo(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        // PNG is lossless, so the quality of 100 is ignored; the content is PNG whatever extension
        // the name carries.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static void idle(long millis) {
        // idleFor advances the paused main looper's clock by millis and runs every task due by
        // then, so idle(0) runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static List<String> scripts() {
        return RecordingWebView.scripts;
    }

    /** Sends JsBridge.module.method(arg) with the page functions success, fail and progress in arg. */
    protected boolean call(String method, String arg) {
        // JsonParser reads leniently, so test literals may use single quotes and unquoted keys
        // such as {color: '#FF0000'}.
        JsonObject options = JsonParser.parseString(arg).getAsJsonObject();
        // Each slot becomes {"__callback": name} and replaces any value the caller gave, so the
        // native side answers by naming the page function that calls() then looks for.
        for (String function : new String[]{"success", "fail", "progress"}) {
            JsonObject callback = new JsonObject();
            callback.addProperty("__callback", function);
            options.add(function, callback);
        }
        return send(method, options.toString());
    }

    /** Sends JsBridge.module.method(arg) as the injected script's prompt does. */
    protected boolean send(String method, String arg) {
        JsonObject message = new JsonObject();
        message.addProperty("module", "module");
        message.addProperty("method", method);
        message.add("arg", JsonParser.parseString(arg));
        RecordingWebView.scripts.clear();
        // The prompt text is JsBridge: followed by the JSON, e.g.
        // JsBridge:{"module":"module","method":"loadUrl","arg":{}}; the receiver discards the
        // reply, and the returned flag tells whether the chrome client took the prompt.
        return shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", "JsBridge:" + message,
                "", new JsPromptResult(result -> { }));
    }

    /** The arguments of each call of a page function, in order. */
    protected static List<JsonArray> calls(String function) {
        String prefix = "window.JsBridge.__invoke('" + function + "',";
        List<JsonArray> calls = new ArrayList<>();
        for (String script : new ArrayList<>(RecordingWebView.scripts)) {
            if (script != null && script.startsWith(prefix)) {
                // Dropping the prefix and the last two characters leaves the argument list:
                // window.JsBridge.__invoke('success',["face"]); yields ["face"].
                calls.add(JsonParser.parseString(script.substring(prefix.length(), script.length() - 2)).getAsJsonArray());
            }
        }
        return calls;
    }

    /** The arguments of the first call of a page function, or null when there is none. */
    protected static JsonArray called(String function) {
        List<JsonArray> calls = calls(function);
        return calls.isEmpty() ? null : calls.get(0);
    }

    /** Waits, running the main thread's tasks, until the page function is called; gives its argument. */
    protected static JsonElement await(String function) {
        // Ten seconds of wall-clock time bound the wait; each round advances the looper 100 ms and
        // then sleeps 10 ms so that background threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle(100);
            JsonArray args = called(function);
            if (args != null) return args.size() > 0 ? args.get(0) : null;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        // fail throws AssertionError, so the return below only satisfies the compiler.
        fail("the page's " + function + " was not called; scripts: " + RecordingWebView.scripts);
        return null;
    }
}
