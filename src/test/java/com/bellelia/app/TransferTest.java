/*
 * Exercises the upload and download bridge calls against a MockWebServer on the loopback address.
 * It checks the request each call sends, the file it saves, and its success, fail and progress
 * callbacks. startAll must run first: it binds the server, grants storage permissions and only
 * then starts the screen. Uploads send either a JSON body with base64 file data or a multipart
 * form. Downloads save under a folder from PathUtils, and an APK goes on to the install flow.
 */
package com.bellelia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;

import com.blankj.utilcode.util.PathUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class TransferTest extends Bridge {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private void startAll() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        start();
    }

    private File file(String name, byte[] bytes) throws Exception {
        // Test files live in the app's files directory, and the bridge reads them by absolute
        // path.
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private String upload(File file, String extra) {
        // formData always holds memberId 7. extra adds fields such as header or fileKey just
        // before the closing braces.
        return "{data: {url: '" + server.url("/upload") + "', filePath: '" + file + "', formData: {memberId: 7}" + extra + "}}";
    }

    @Test
    public void uploadFilePostsBase64JsonWithProgressAndCodeZeroIsSuccess() throws Exception {
        startAll();
        // 300 KiB of seeded random bytes is large enough to give several progress callbacks, and
        // the same seed reproduces the same bytes. Any byte changed by the base64 round trip fails
        // the array compare.
        byte[] bytes = new byte[300 * 1024];
        new Random(7).nextBytes(bytes);
        File data = file("data.bin", bytes);
        server.enqueue(new MockResponse().setBody("{\"code\": 0, \"url\": \"/f/1\"}"));
        call("uploadFile", upload(data, ", header: {token: 'abc'}"));
        assertEquals("/f/1", await("success").getAsJsonObject().get("url").getAsString());
        RecordedRequest request = server.takeRequest();
        assertEquals("abc", request.getHeader("token"));
        JsonObject sent = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        assertArrayEquals(bytes, Base64.decode(sent.get("base64Data").getAsString(), Base64.DEFAULT));
        // formData is sent as a JSON-encoded string of its JSON, so the parsed field still holds
        // the quotes and escaped quotes.
        assertEquals("\"{\\\"memberId\\\":7}\"", sent.get("formData").getAsString());
        List<Integer> percents = new ArrayList<>();
        for (JsonArray progress : calls("progress")) {
            percents.add(progress.get(0).getAsJsonObject().get("percent").getAsInt());
        }
        // Progress must report more than once, start below 100, never fall, and end at exactly
        // 100.
        assertTrue(percents.toString(), percents.size() > 1 && percents.get(0) < 100);
        for (int i = 1; i < percents.size(); i++) assertTrue(percents.toString(), percents.get(i) >= percents.get(i - 1));
        assertEquals(100, (int) percents.get(percents.size() - 1));

        // Any reply code other than 0 is a fail that carries the server's msg.
        server.enqueue(new MockResponse().setBody("{\"code\": 3, \"msg\": \"denied\"}"));
        call("uploadFile", upload(data, ""));
        assertTrue(await("fail").getAsString().contains("denied"));

        // Binding and then closing a socket leaves a port with nothing listening. The connection
        // is refused, and fail reports code 99 inside a JSON string.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        call("uploadFile", "{data: {url: 'http://127.0.0.1:" + closed.getLocalPort() + "/upload', filePath: '" + data + "'}}");
        assertEquals(99, JsonParser.parseString(await("fail").getAsString()).getAsJsonObject().get("code").getAsInt());
    }

    @Test
    public void uploadFileSendsAnImageAsJpeg() throws Exception {
        startAll();
        File png = photo("face.png");
        server.enqueue(new MockResponse().setBody("{\"code\": 0}"));
        call("uploadFile", upload(png, ""));
        await("success");
        JsonObject sent = JsonParser.parseString(server.takeRequest().getBody().readUtf8()).getAsJsonObject();
        byte[] image = Base64.decode(sent.get("base64Data").getAsString(), Base64.DEFAULT);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the PNG was re-encoded as JPEG before
        // base64.
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
    }

    @Test
    public void uploadFileWithFormDataPostsAMultipartForm() throws Exception {
        startAll();
        File photo = file("my.photo.jpg", "jpeg bytes".getBytes());
        server.enqueue(new MockResponse().setBody("{\"code\": 0}"));
        call("uploadFileWithFormData", upload(photo, ", header: {token: 'abc'}"));
        await("success");
        RecordedRequest request = server.takeRequest();
        assertEquals("abc", request.getHeader("token"));
        String form = request.getBody().readUtf8();
        // Form data fields do not become extra parts of their own. The file part is named file,
        // keeps the full dotted file name, and is typed image/jpg.
        assertFalse(form, form.contains("name=\"Content-Type\""));
        assertTrue(form, form.contains("name=\"file\"; filename=\"my.photo.jpg\"\r\nContent-Type: image/jpg"));
        assertTrue(form, form.contains("jpeg bytes"));
        // Content-Length 18 counts the quoted, escaped string: 2 outer quotes + 4 for the two
        // backslash-quote pairs + 8 for memberId + 1 colon + 1 for 7 + 2 braces = 18.
        assertTrue(form, form.contains("name=\"formData\"\r\nContent-Length: 18\r\n\r\n\"{\\\"memberId\\\":7}\""));

        server.enqueue(new MockResponse().setBody("{\"code\": 1}"));
        // fileKey renames the file part, and reply code 1 is a fail.
        call("uploadFileWithFormData", upload(photo, ", fileKey: 'avatar'"));
        await("fail");
        assertTrue(server.takeRequest().getBody().readUtf8().contains("name=\"avatar\"; filename=\"my.photo.jpg\""));
    }

    @Test
    public void downloadSavesTheFileAndReportsProgress() throws Exception {
        startAll();
        byte[] pdf = "%PDF-1.4 report".getBytes();
        server.enqueue(new MockResponse().setBody(new Buffer().write(pdf)));
        call("download", "{url: '" + server.url("/files/report.pdf") + "'}");
        JsonObject result = await("success").getAsJsonObject();
        // Without a fileName, the download is saved under the URL's last path segment in the app's
        // external download folder. Its absolute path comes back as path.
        File saved = new File(PathUtils.getExternalAppDownloadPath(), "report.pdf");
        assertEquals(saved.getAbsolutePath(), result.get("path").getAsString());
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
        JsonObject progress = called("progress").get(0).getAsJsonObject();
        // The 15-byte body arrives in one piece, so the first progress call already reports all 15
        // bytes and 100 percent.
        assertEquals(pdf.length, progress.get("completedUnitCount").getAsInt());
        assertEquals(100, progress.get("percent").getAsInt());
    }

    @Test
    public void downloadFailsForAMissingFileOrAnEmptyUrl() throws Exception {
        startAll();
        server.enqueue(new MockResponse().setResponseCode(404));
        call("download", "{url: '" + server.url("/files/gone.pdf") + "'}");
        // A 404 fails with a fixed error text. An empty url also fails, with an error field
        // present.
        assertEquals("下载失败", await("fail").getAsJsonObject().get("error").getAsString());
        call("download", "{url: ''}");
        assertTrue(await("fail").getAsJsonObject().has("error"));
    }

    @Test
    public void anApkDownloadGoesOnToTheInstaller() throws Exception {
        startAll();
        server.enqueue(new MockResponse().setBody("apk"));
        call("download", "{url: '" + server.url("/app-release.apk") + "'}");
        await("success");
        // Without permission to install unknown apps, the finished APK first leads to that
        // settings screen.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once the permission is granted, pausing and resuming the screen moves on to the
        // installer. The installer gets the APK MIME type and a content URI from the app's file
        // provider.
        controller.pause().resume();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.bellelia.app.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void downloadWithFileNameSavesUnderThatName() throws Exception {
        startAll();
        server.enqueue(new MockResponse().setBody("contract"));
        call("downloadWithFileName", "{url: '" + server.url("/d?id=3") + "', fileName: 'contract.txt'}");
        // With fileName, the file goes to the shared Downloads folder rather than the app's own
        // folder. The query string is still sent unchanged.
        File saved = new File(PathUtils.getExternalDownloadsPath(), "contract.txt");
        assertEquals(saved.getAbsolutePath(), await("success").getAsJsonObject().get("path").getAsString());
        assertEquals("contract", new String(Files.readAllBytes(saved.toPath())));
        RecordedRequest request = server.takeRequest();
        assertEquals("/d?id=3", request.getPath());
    }
}
