package com.bellelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.blankj.utilcode.util.PathUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class MediaTest extends Bridge {

    /** PictureSelector ignores a second open within 800 ms, as a double tap; tests follow closer. */
    @Before
    public void noDoubleTap() {
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
    }

    private static LocalMedia media(File file, String mime, int width, int height) {
        // The path and the Android Q path point at the same file, so the handler finds it
        // whichever field it reads.
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setAndroidQToPath(file.getPath());
        media.setMimeType(mime);
        media.setWidth(width);
        media.setHeight(height);
        return media;
    }

    /** Hands MainActivity the result of the screen started for the request, as the system would. */
    private void result(int request, Intent data) {
        // onActivityResult is protected, so it is called by reflection, always with RESULT_OK.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult",
                ClassParameter.from(int.class, request), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, data));
    }

    @Test
    public void pickMediaOpensTheAlbumAndGivesThePickedPhoto() throws Exception {
        start();
        call("pickMedia", "{source: 'album', type: 'photo', multiple: false}");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // 188 is the request code the album picker is started with and must be echoed in result().
        assertEquals(188, picker.requestCode);
        File photo = photo("IMG_1.png");
        result(188, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media(photo, "image/png", 40, 30)))));
        JsonObject picked = await("success").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("image/png", picked.get("mime").getAsString());
        assertEquals("IMG_1.png", picked.get("filename").getAsString());
        assertEquals(photo.getPath(), picked.get("path").getAsString());
        assertEquals(40, picked.get("width").getAsInt());
        assertEquals(30, picked.get("height").getAsInt());
        // Without includeBase64 the item carries no data field.
        assertTrue(!picked.has("data"));
    }

    @Test
    public void pickMediaGivesVideosSeveralItemsAndBase64() throws Exception {
        start();
        File video = new File(activity.getFilesDir(), "clip.mp4");
        // Four bytes are enough, since the video item is checked only for its mime.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        call("pickMedia", "{type: 'video'}");
        result(188, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media(video, "video/mp4", 1280, 720)))));
        assertEquals("video/mp4", await("success").getAsJsonArray().get(0).getAsJsonObject().get("mime").getAsString());

        call("pickMedia", "{type: 'photo', multiple: true, maxFiles: 2, includeBase64: true}");
        result(188, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(
                media(photo("a.png"), "image/png", 40, 30), media(photo("b.png"), "image/png", 40, 30)))));
        JsonArray picked = await("success").getAsJsonArray();
        assertEquals(2, picked.size());
        JsonObject second = picked.get(1).getAsJsonObject();
        assertEquals("b.png", second.get("filename").getAsString());
        // The photo is a PNG, yet the data starts with 0xFF, the first byte of a JPEG stream, so
        // base64 output is re-encoded JPEG; size is the decoded data's length, not the PNG file's.
        byte[] jpeg = Base64.decode(second.get("data").getAsString(), Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals(jpeg.length, second.get("size").getAsInt());
    }

    @Test
    public void pickMediaFromTheCameraAndNothingPicked() {
        start();
        call("pickMedia", "{source: 'camera', type: 'video'}");
        // The camera source uses the same request code 188 as the album.
        assertEquals(188, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        result(188, PictureSelector.putIntentResult(new ArrayList<>()));
        // An empty picked list is reported through fail, not as an empty success.
        assertEquals("未选择", await("fail").getAsString());
    }

    @Test
    public void openCameraGivesTheShot() throws Exception {
        // Permissions are granted up front so that the handler can go straight to the camera
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        start();
        call("openCamera", "{maxDuration: 10, includeBase64: true}");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File shot = photo("shot.png");
        // The result carries the shot's path in a CAMERA_PATH string-list extra.
        result(101, new Intent().putStringArrayListExtra("CAMERA_PATH", new ArrayList<>(Arrays.asList(shot.getPath()))));
        JsonObject taken = await("success").getAsJsonObject();
        // mime is image/jpeg although the file is a PNG, and the data again begins with 0xFF, so
        // the shot comes back as JPEG whatever it was saved as.
        assertEquals("image/jpeg", taken.get("mime").getAsString());
        assertEquals("shot.png", taken.get("filename").getAsString());
        assertEquals(shot.getPath(), taken.get("path").getAsString());
        assertEquals((byte) 0xFF, Base64.decode(taken.get("data").getAsString(), Base64.DEFAULT)[0]);
    }

    @Test
    public void compressVideoAtEachRatioAndAMissingVideo() throws Exception {
        start();
        File video = new File(activity.getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        String dest = PathUtils.getExternalAppCachePath() + "Kuang.mp4";
        for (int ratio = 0; ratio <= 2; ratio++) {
            // Every ratio writes the same Kuang.mp4 in the external app cache, so it is deleted
            // first and a file left by the previous ratio cannot pass the check.
            new File(dest).delete();
            call("compressVideo", "{path: '" + video + "', ratio: " + ratio + ", includeBase64: true}");
            JsonObject done = await("success").getAsJsonObject();
            assertEquals(dest, done.get("path").getAsString());
            // Every ratio must give the same base64 content; trim drops any trailing line break.
            assertEquals("AAAAGGZ0eXA=", done.get("data").getAsString().trim());
        }
        call("compressVideo", "{path: '/no/such.mp4', ratio: 1}");
        // A path that does not exist fails with an object holding an error field, not with a plain
        // string.
        assertEquals("压缩失败", await("fail").getAsJsonObject().get("error").getAsString());
    }

    @Test
    public void pickFileGivesALocalCopyOfTheChosenFile() throws Exception {
        start();
        call("pickFile", "{}");
        assertEquals(1009, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Uri chosen = Uri.parse("content://com.android.providers.downloads.documents/document/contract.pdf");
        // The content Uri is backed only by the registered stream, so success must return the path
        // of a local copy holding its bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream("%PDF".getBytes()));
        result(1009, new Intent().setData(chosen));
        String path = await("success").getAsString();
        assertEquals("%PDF", new String(Files.readAllBytes(new File(path).toPath())));
    }

    @Test
    public void openFileStartsAViewerWithTheFilesType() throws Exception {
        start();
        File pdf = new File(activity.getFilesDir(), "contract.pdf");
        Files.write(pdf.toPath(), "%PDF".getBytes());
        // The path is wrapped in double quotes inside the arg, and the handler still opens the
        // file.
        call("openFile", "{path: '\"" + pdf + "\"'}");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The authority is the package name plus .fileprovider, as FileUtil builds it, and the
        // read grant must be set.
        assertEquals("com.bellelia.app.fileprovider", viewer.getData().getAuthority());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        call("openFile", "{path: '" + photo("IMG_2.jpg") + "'}");
        // IMG_2.jpg holds PNG data, yet the type is image/jpeg, because it comes from the
        // extension and not the content.
        assertEquals("image/jpeg", shadowOf(activity).getNextStartedActivity().getType());
    }
}
