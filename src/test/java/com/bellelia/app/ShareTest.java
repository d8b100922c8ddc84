/*
 * Checks the share and third-party login bridge calls against ShareSDK platforms whose accounts
 * the tests set directly. It also checks the system share path, which ends in an Android chooser.
 * Platform objects from ShareSDK.getPlatform keep their account between tests. Every account is
 * therefore cleared before each test and set again only where a call should succeed. A platform
 * share is judged by the last share parameters the platform recorded. System shares are found by
 * polling for the started chooser, with a loopback MockWebServer serving the images to download.
 */
package com.bellelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class ShareTest extends Bridge {
    /**
     * The four platforms the bridge shares to or logs in with; all of them are reset before each
     * test.
     */
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", "SinaWeibo"};
    private final MockWebServer server = new MockWebServer();

    @Before
    public void noAccounts() {
        for (String name : PLATFORMS) {
            // Both the stored account and the saved authorization are cleared, so a platform left
            // authorized by an earlier test cannot make a share or login succeed.
            ShareSDK.getPlatform(name).setAccount(null, null, null);
            ShareSDK.getPlatform(name).removeAccount(true);
        }
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Gives the platform uid 'uid-' plus its name, a token and the nickname Ann, which the success
     * payloads are checked against.
     */
    private static Platform account(String name) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("nickname", "Ann");
        Platform platform = ShareSDK.getPlatform(name);
        platform.setAccount("uid-" + name, "token", info);
        return platform;
    }

    /**
     * Link share arguments with two images. The %s slot adds extra fields such as a target, and an
     * empty string leaves the object unchanged.
     */
    private static final String SHARE = "{data: {type: 'link', title: 'Offer', text: 'Hi', link: 'https://trade.example/o/1',"
            + " images: ['https://trade.example/1.png', 'https://trade.example/2.png']%s}}";

    @Test
    public void shareToWeChatHandsTheShareOverAndSucceedsWithAnAccount() {
        start();
        Platform wechat = account("Wechat");
        call("shareToWeChat", String.format(SHARE, ""));
        assertEquals("uid-Wechat", await("success").getAsJsonObject().get("openid").getAsString());
        HashMap<String, Object> sent = wechat.getLastShareParams().values;
        assertEquals("Offer", sent.get("title"));
        assertEquals("Hi", sent.get("text"));
        assertEquals("https://trade.example/o/1", sent.get("url"));
        // Only the first of the two images is passed on as imageUrl, and the share type sent is
        // the value 4.
        assertEquals("https://trade.example/1.png", sent.get("imageUrl"));
        assertEquals(4, sent.get("shareType"));

        Platform moments = account("WechatMoments");
        // The WechatTimeline target sends the share to the WechatMoments platform instead of
        // Wechat.
        call("shareToWeChat", String.format(SHARE, ", target: 'WechatTimeline'"));
        await("success");
        assertEquals("Offer", moments.getLastShareParams().values.get("title"));
    }

    @Test
    public void shareToQQAndWeiboFailWithoutAnAccount() {
        start();
        call("shareToQQ", String.format(SHARE, ""));
        // With no account, the fail payload carries the platform id, the share action, a fixed
        // message and DATA text saying the app is not installed.
        JsonObject failed = await("fail").getAsJsonObject();
        assertEquals(ShareSDK.platformNameToId("QQ"), failed.get("platformID").getAsInt());
        assertEquals(Platform.ACTION_SHARE, failed.get("action").getAsInt());
        assertEquals("失败", failed.get("msg").getAsString());
        assertTrue(failed.get("DATA").getAsString().contains("not installed"));

        Platform weibo = account("SinaWeibo");
        call("shareToSinaWeiBo", String.format(SHARE, ""));
        await("success");
        // For Weibo the link is appended to the text after a space, and the url parameter is left
        // empty.
        assertEquals("Hi https://trade.example/o/1", weibo.getLastShareParams().values.get("text"));
        assertEquals("", weibo.getLastShareParams().values.get("url"));
    }

    @Test
    public void loginsGiveTheUserInfoAndOpenid() {
        start();
        for (String[] login : new String[][]{{"wxLogin", "Wechat"}, {"qqLogin", "QQ"}, {"sinaWeiBoLogin", "SinaWeibo"}}) {
            Platform platform = account(login[1]);
            // With isCancelAuthorized false, the existing account is used as is, and its uid is
            // returned as openid alongside the user info.
            call(login[0], "{isCancelAuthorized: false}");
            JsonObject user = await("success").getAsJsonObject();
            assertEquals("Ann", user.get("nickname").getAsString());
            assertEquals("uid-" + login[1], user.get("openid").getAsString());
            assertTrue(platform.isAuthValid());
        }
        // With true, authorization is removed first and then restored by a fresh login that
        // reports success again.
        call("qqLogin", "{isCancelAuthorized: true}");
        assertFalse(ShareSDK.getPlatform("QQ").isAuthValid());
        assertEquals("Ann", await("success").getAsJsonObject().get("nickname").getAsString());
        assertTrue(ShareSDK.getPlatform("QQ").isAuthValid());

        // Without an account the fresh login cannot fetch user info, so fail reports the user-info
        // action.
        ShareSDK.getPlatform("QQ").setAccount(null, null, null);
        call("qqLogin", "{isCancelAuthorized: true}");
        assertEquals(Platform.ACTION_USER_INFOR, await("fail").getAsJsonObject().get("action").getAsInt());
    }

    /**
     * The chooser is started only after background work finishes. This helper polls up to 500
     * rounds, idling the main looper and sleeping 10 ms each round. An interrupt stops early and
     * fails the same way as running out of rounds.
     */
    private Intent awaitChooser() {
        for (int i = 0; i < 500; i++) {
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) return started;
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("no chooser");
    }

    @Test
    public void shareToSystemSharesTextAndReportsSuccess() {
        start();
        call("shareToSystem", "{data: {type: 'text', title: 'Offer', text: 'Hi', link: 'https://trade.example/o/1'}}");
        Intent shared = awaitChooser().getParcelableExtra(Intent.EXTRA_INTENT);
        // Text and link are joined with a newline into a single EXTRA_TEXT.
        assertEquals("Hi\nhttps://trade.example/o/1", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功", await("success").getAsString());
    }

    @Test
    public void shareToSystemSharesDownloadedAndLocalImagesOnceEach() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        start();
        server.enqueue(new MockResponse().setBody("png"));
        call("shareToSystem", "{data: {type: 'image', images: ['" + server.url("/a.png") + "']}}");
        Uri image = awaitChooser().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The downloaded image is shared as a file whose bytes are exactly the server's body.
        assertEquals("png", new String(Files.readAllBytes(new File(image.getPath()).toPath())));
        assertEquals("分享成功", await("success").getAsString());

        File local = new File(activity.getFilesDir(), "poster.jpg");
        Files.write(local.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8});
        call("shareToSystem", "{data: {type: 'images', images: ['" + local + "', 'file://" + local + "']}}");
        Intent images = awaitChooser().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, images.getAction());
        ArrayList<Uri> streams = images.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(Uri.fromFile(local), Uri.parse("file://" + local)), streams);
        assertEquals("分享成功", await("success").getAsString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        server.enqueue(new MockResponse().setResponseCode(404));
        // A 404 for the image ends in fail instead of a chooser.
        call("shareToSystem", "{data: {type: 'image', images: ['" + server.url("/gone.png") + "']}}");
        assertEquals("分享失败,文件地址有误", await("fail").getAsString());
    }
}
