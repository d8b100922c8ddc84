/*
 * Drives the native screens that bridge calls open, using Robolectric. Each test calls a bridge
 * method by name with a loose JSON argument string. Robolectric records started activities instead
 * of launching them, so the test builds the started screen itself from the captured intent. The
 * test then checks the screen's views, whether it finishes, and the success or fail callback
 * awaited from the bridge.
 */
package com.bellelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity.FaceStatus;
import com.bellelia.app.face.FaceLivenessExpActivity;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.HashSet;

public class ScreenTest extends Bridge {

    @Test
    public void openNavigationWebViewShowsTheTitleColoursAndPage() {
        start();
        call("openNavigationWebView", "{pageUrl: 'https://trade.example/help', title: 'Help',"
                + " navigationBarColor: '#1E88E5', titleColor: '#FFFFFF'}");
        // The bridge only starts the activity. Its intent is taken from the shadow and passed to
        // buildActivity, so the screen gets exactly the extras the call put in.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        TextView title = screen.get().findViewById(R.id.title_bar);
        assertEquals("Help", title.getText().toString());
        // '#1E88E5' has no alpha, so it comes back fully opaque as 0xFF1E88E5. The white title
        // colour works the same way.
        assertEquals(0xFF1E88E5, ((ColorDrawable) title.getBackground()).getColor());
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        WebView page = screen.get().findViewById(R.id.web_view);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals("https://trade.example/help", shadowOf(page).getLastLoadedUrl());

        // Back steps through page history while the page can go back, and finishes the screen only
        // once it cannot.
        shadowOf(page).setCanGoBack(true);
        screen.get().onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aScreenWithoutTitleHidesTheBar() {
        // Built directly with only a url extra and no title, so the bar is hidden rather than
        // shown empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://trade.example/help");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.title_bar).getVisibility());
    }

    @Test
    public void scanQRCodeClosesWithoutTheCameraAndGivesTheDecodedTextWithIt() {
        start();
        call("scanQRCode", "{}");
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The scanner is started for a result with request code 99.
        assertEquals(99, scan.requestCode);
        QRCodeActivity refused = Robolectric.buildActivity(QRCodeActivity.class, scan.intent).setup().get();
        // The camera permission request goes through a helper activity started from the
        // application context. Denying it there must finish the scanner.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(UtilsTransActivity.class, ask).setup().get().onRequestPermissionsResult(1,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
        // Idling the looper for a second shows that refusing the camera sends neither success nor
        // fail.
        idle(1000);
        assertNull(called("success"));
        assertNull(called("fail"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the camera granted, a fresh scanner built from the same intent stays open. A
        // decoded result comes back as the data field of success, and then the scanner closes.
        QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class, scan.intent).setup().get();
        assertFalse(scanner.isFinishing());
        scanner.barcodeResult(new BarcodeResult(new Result("member:42", null, null, BarcodeFormat.QR_CODE), null));
        assertEquals("member:42", await("success").getAsJsonObject().get("data").getAsString());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void openFaceReadsTheLevelAndStopsAtTheLicence() {
        // Camera and storage are granted up front, so openFace gets past its permission checks to
        // the configuration and licence steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        start();
        call("openFace", "{qualityLevel: 7, random: 2}");
        // Quality level 7 ends in fail with the fixed missing-configuration message.
        assertEquals("没有找到配置文件", await("fail").getAsString());

        call("openFace", "{qualityLevel: 2, random: 3}");
        // Level 2 is written into the SDK's shared FaceConfig before the licence check. The values
        // are therefore readable even though the call still ends in a licence failure. random 3
        // yields three distinct liveness types.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        assertEquals(0.4f, config.blurnessValue, 0);
        assertEquals(60f, config.brightnessValue, 0);
        assertEquals(0.6f, config.occlusionRightContourValue, 0);
        assertEquals(15, config.headYawValue);
        assertEquals(3, new HashSet<>(config.livenessTypeList).size());
        assertTrue(await("fail").getAsString().startsWith("授权失败"));
    }

    @Test
    public void livenessScreenGivesTheBestImageAndCloseFaceClosesIt() {
        start();
        // A pending call is opened first, so the liveness result has a bridge callback to answer.
        call("pickFile", "{}");
        FaceLivenessExpActivity face = Robolectric.buildActivity(FaceLivenessExpActivity.class).setup().get();
        HashMap<Float, String> images = new HashMap<>();
        // Images are keyed by score, and the one under the higher key, 0.96, is the one returned.
        images.put(0.7f, "blurry");
        images.put(0.96f, "sharp");
        face.onLivenessCompletion(FaceStatus.OK, "", images);
        assertEquals("sharp", await("success").getAsString());
        assertTrue(face.isFinishing());

        // A second liveness screen is opened to show that closeFace finishes the one currently
        // open.
        FaceLivenessExpActivity again = Robolectric.buildActivity(FaceLivenessExpActivity.class).setup().get();
        call("closeFace", "{}");
        assertTrue(again.isFinishing());
    }
}
