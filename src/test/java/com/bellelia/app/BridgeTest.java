package com.bellelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.blankj.utilcode.util.BarUtils;
import com.bellelia.app.jsmodule.JsBridgeModule;
import com.bellelia.app.jsmodule.JsBridgeTools;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import android.webkit.JsPromptResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class BridgeTest extends Bridge {

    @Test
    public void pageLoadInjectsKuangWithEveryHandlerDeviceInfoAndTheBridge() {
        start();
        // Injection may be spread over several scripts, so the checks run on all of them joined.
        String all = String.join("\n", scripts());
        assertTrue(all.contains("window.kuang = { a: 1 }"));
        for (String handler : new String[]{"scanQRCode", "setStatusBar", "webViewMargin", "openNavigationWebView",
                "openCamera", "pickMedia", "uploadFile", "uploadFileWithFormData", "openFile", "pickFile",
                "compressVideo", "download", "downloadWithFileName", "wxLogin", "qqLogin", "sinaWeiBoLogin",
                "shareToQQ", "shareToSinaWeiBo", "shareToSystem", "shareToWeChat", "loadUrl", "openFace",
                "closeFace", "addEventListener", "test"}) {
            assertTrue(handler, all.contains("window.kuang." + handler + " = function"));
            // test exists only on window.kuang; every other handler must also be defined on
            // P.module, and isWechatInstalled only there.
            assertTrue(handler, handler.equals("test") || all.contains("P.module." + handler + "=function"));
        }
        assertTrue(all.contains("P.module.isWechatInstalled=function"));
        assertTrue(all.contains("window.kuang.deviceInfo = {"));
        assertTrue(all.contains("\"kuangVersion\":\"2.2.3\""));
        assertTrue(all.contains("window.dispatchEvent(new CustomEvent('kuang_is_ready'))"));
    }

    @Test
    public void readyEventsKeepTheModuleThatTheWindowWasInjectedFor() {
        start();
        // After injecting for the face module, the ready scripts counted from the end of the list
        // name JsBridge.face.; plain injection switches them back to JsBridge.module., so the
        // module of the latest injection is the one kept.
        JsBridgeTools.injectMethodToWindowWithModule(webView, "face");
        JsBridgeTools.isReady();
        JsBridgeTools.pushIsReady();
        assertTrue(scripts().get(scripts().size() - 3).contains("'JsBridge.face.'+eventName"));
        assertTrue(scripts().get(scripts().size() - 1).contains("'JsBridge.face.'+eventName"));
        JsBridgeTools.injectMethodToWindow(webView);
        JsBridgeTools.isReady();
        assertTrue(scripts().get(scripts().size() - 1).contains("'JsBridge.module.'+eventName"));
    }

    @Test
    public void setStatusBarColoursTheBarAndSetsItsMode() {
        start();
        assertTrue(call("setStatusBar", "{color: '#FF0000', mode: 'light-content'}"));
        View bar = activity.getWindow().getDecorView().findViewWithTag("TAG_STATUS_BAR");
        // #FF0000 arrives as opaque red, 0xFFFF0000; light-content means light text, so status-bar
        // light mode is off, and dark-content turns it on.
        assertEquals(0xFFFF0000, ((ColorDrawable) bar.getBackground()).getColor());
        assertFalse(BarUtils.isStatusBarLightMode(activity));
        call("setStatusBar", "{color: '#00FF00', mode: 'dark-content'}");
        assertEquals(0xFF00FF00, ((ColorDrawable) bar.getBackground()).getColor());
        assertTrue(BarUtils.isStatusBarLightMode(activity));
    }

    @Test
    public void webViewMarginFitsTheStatusBar() {
        start();
        View content = activity.findViewById(android.R.id.content);
        call("webViewMargin", "{marginTop: -1}");
        // -1 leaves no top padding, while 20 pads by the status bar's height, not by 20 pixels.
        assertEquals(0, content.getPaddingTop());
        call("webViewMargin", "{marginTop: 20}");
        assertEquals(BarUtils.getStatusBarHeight(), content.getPaddingTop());
    }

    @Test
    public void loadUrlOpensTheGivenAddressOrReloadsTheMemberSite() {
        start();
        call("loadUrl", "{url: 'https://trade.example/order'}");
        assertEquals("https://trade.example/order", shadowOf(webView).getLastLoadedUrl());
        // An empty arg reloads the default site instead of failing.
        call("loadUrl", "{}");
        assertEquals("https://trade.example/memberMobile", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void isWechatInstalledAsksThePackageManager() {
        start();
        call("isWechatInstalled", "{}");
        // The answer is awaited since it may come back later; installing a package with the
        // checked name turns it true.
        assertEquals("false", await("success").toString());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        call("isWechatInstalled", "{}");
        assertEquals("true", await("success").toString());
    }

    @Test
    public void eventListenersAreKeptUnderTheirIdUntilRemoved() {
        start();
        call("addEventListener", "{options: 'onBackPress', eventId: 1700000000001}");
        JsBridgeModule module = module();
        // The numeric eventId is stored under its decimal text; removal goes through send because
        // call() would overwrite the success object that carries the id.
        assertEquals("onBackPress", module.cacheMap.get("1700000000001"));
        send("removeEventListener", "{options: 'onBackPress', success: {eventId: 1700000000001}}");
        assertFalse(module.cacheMap.containsKey("1700000000001"));
    }

    @Test
    public void otherPromptsAreLeftToTheWebView() {
        start();
        scripts().clear();
        // A prompt without the JsBridge: prefix returns false, leaving the WebView to handle it,
        // and runs no script.
        assertFalse(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", "loadUrl", "",
                new JsPromptResult(result -> { })));
        assertTrue(scripts().isEmpty());
    }

    @Test
    public void callbacksFromOtherThreadsRunOnTheUiThreadAndMissingOnesAreSkipped() throws Exception {
        start();
        call("pickFile", "{}");
        // The face-image event posted from another thread answers the pending pickFile call, but
        // its callback is queued on the main looper and runs only at idle(0).
        Thread thread = new Thread(() -> EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_FACE_IMAGE, "face")));
        thread.start();
        thread.join();
        assertNull(called("success"));
        idle(0);
        assertEquals("\"face\"", await("success").toString());

        // The prompt is still taken when no callbacks were sent, and nothing is run back in the
        // page.
        assertTrue(send("isWechatInstalled", "{}"));
        idle(0);
        assertTrue(scripts().isEmpty());
    }

    private JsBridgeModule module() {
        // Reads the private jsBridge field and its modules list by reflection; null when no
        // JsBridgeModule is registered.
        Object bridge = ReflectionHelpers.getField(activity, "jsBridge");
        List<?> modules = ReflectionHelpers.getField(bridge, "modules");
        for (Object module : modules) {
            if (module instanceof JsBridgeModule) return (JsBridgeModule) module;
        }
        return null;
    }
}
