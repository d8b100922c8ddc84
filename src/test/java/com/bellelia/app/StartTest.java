/*
 * Covers the main screen's start-up and its WebView. This includes the privacy dialog on first
 * start, the saved flag that skips it later, the WebView setup and loading page, back handling,
 * link routing with an offline fallback, and the keyboard resize. The privacy answer is kept in
 * SPUtils under "privacy", which start() leaves true. Tests that build MainActivity themselves set
 * or check that flag instead. The WebViewClient is taken from the shadow and called directly with
 * chosen URLs, errors and network states.
 */
package com.bellelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.webkit.WebView;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

public class StartTest extends Bridge {

    @Test
    public void firstStartAsksForPrivacyAndRefusingCloses() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Refusing finishes the activity and leaves the privacy flag false, so the dialog would
        // appear again on the next start.
        dialog.findViewById(R.id.privacy_refuse).performClick();
        assertTrue(controller.get().isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("privacy"));
    }

    @Test
    public void agreeingSetsUpTheWebViewAndLoadsTheMemberSite() {
        start();
        assertTrue(SPUtils.getInstance().getBoolean("privacy"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The app's suffix is appended to the default user agent after a space.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" Kuang/2.2.3"));
        // The first page is inline HTML with the asset folder as base URL. That lets the loading
        // image resolve from assets, and a script then moves on to the member site.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("img/loading_jingji.png"));
        assertTrue(page.data.contains("window.location.href=\"https://trade.example/memberMobile\""));
    }

    @Test
    public void laterStartSkipsTheDialog() {
        // Setting the flag before the activity is built skips the dialog and goes straight to the
        // loading page.
        SPUtils.getInstance().put("privacy", true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        View web = controller.get().findViewById(R.id.web_view);
        assertEquals("file:///android_asset/", shadowOf((android.webkit.WebView) web).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void backGoesBackInThePageThenAsksToPressAgain() {
        start();
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // Stepping back in page history shows no toast.
        assertNull(ShadowToast.getLatestToast());

        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        // The first back press with no history only warns; the second press finishes.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void outsideLinksOpenAnotherAppAndLoadErrorsShowTheOfflinePage() {
        start();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A non-http scheme is handed to another app through an intent carrying the URL as data,
        // and the WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dl/business"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("weixin://dl/business"), started.getData());

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://trade.example/memberMobile/order"));
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network's capabilities flips the same site URL from false, where the
        // WebView loads it, to true with the offline page loaded instead.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), null);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://trade.example/memberMobile/order"));
        assertEquals("file:///android_asset/404/404.html", shadowOf(webView).getLastLoadedUrl());

        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "offline"; }
        };
        // Cleared so the next check sees only scripts produced by this error.
        scripts().clear();
        // An error for a resource on another host leaves the page alone; only an error for the
        // member site switches to the offline page. Both requests report main frame, so the URL
        // alone separates the two cases.
        client.onReceivedError(webView, request("https://cdn.example/a.js"), error);
        assertFalse(scripts().contains("file:///android_asset/404/404.html"));
        client.onReceivedError(webView, request("https://trade.example/memberMobile"), error);
        assertEquals("file:///android_asset/404/404.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theContentFollowsTheVisibleFrameWhenTheKeyboardOpens() {
        start();
        View content = activity.findViewById(android.R.id.content);
        // Dispatching a global layout runs the listener that sets the content height to the bottom
        // of the visible frame, which shrinks when the keyboard covers part of the window.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        assertEquals(visible.bottom, content.getLayoutParams().height);
    }

    /**
     * Minimal GET request for the given URL: always main frame, with no redirect, no gesture and
     * no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
