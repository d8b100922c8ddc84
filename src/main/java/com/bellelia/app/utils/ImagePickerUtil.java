/*
 * Opens PictureSelector galleries and cameras from the top activity and turns their results into
 * JSON for the bridge callbacks. Every picker and camera uses the request code
 * PictureConfig.CHOOSE_REQUEST, so results come back through that activity result.
 * imagePickerFinished and cameraFinished then build one object per file with mime, filename, path
 * and, on request, base64 data and size, and pass it to the page's success or fail callback. Which
 * file path gets reported depends on whether an item was compressed, cropped or copied on Android
 * Q.
 */
package com.bellelia.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.apkfuns.jsbridge.module.JBMap;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.google.gson.JsonObject;
import com.iceteck.silicompressorr.SiliCompressor;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.bellelia.app.GlideEngine;
import com.bellelia.app.jsmodule.JsBridgeTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerUtil {

    /**
     * The public wrappers differ only in mime type and flags; the video picker always uses single
     * selection with original-image control off.
     */
    public static void showImagePicker(int miniNum, int maxNum, boolean multiple, boolean original) {
        createPicker(PictureMimeType.ofImage(), miniNum, maxNum, multiple, original);
    }

    public static void showVideoPicker(int miniNum, int maxNum) {
        createPicker(PictureMimeType.ofVideo(), miniNum, maxNum, false, false);
    }

    public static void showAllPicker(int miniNum, int maxNum, boolean multiple) {
        createPicker(PictureMimeType.ofAll(), miniNum, maxNum, multiple, false);
    }

    public static void showAllPicker(int miniNum, int maxNum, boolean multiple, boolean original) {
        createPicker(PictureMimeType.ofAll(), miniNum, maxNum, multiple, original);
    }

    /**
     * Index 0 opens the photo camera; any other value opens the video recorder. Captures are
     * compressed, with files under 50 KB left as they are.
     */
    public static void openCamera(int index) {
        PictureSelector.create(ActivityUtils.getTopActivity())
                .openCamera(index == 0 ? PictureMimeType.ofImage() : PictureMimeType.ofVideo())
                .imageFormat("image/png")
                .isEnableCrop(false)
                .isCompress(true)
                .minimumCompressSize(50)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


    /**
     * time is passed to the recorder as its length limit in seconds.
     */
    public static void openCameraForVideo(int time) {
        PictureSelector.create(ActivityUtils.getTopActivity())
                        .openCamera(PictureMimeType.ofVideo())
                        .recordVideoSecond(time)
                        .videoQuality(1)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    private static void createPicker(int pictureMimeType,
                                     int miniNum, int maxNum, boolean multiple, boolean original) {
        // A maxNum of 1 or less turns on single direct return, so picking one item closes the
        // picker at once. The in-picker camera is off, no compression or cropping is done, GIFs
        // are excluded, and videos must be 1 to 300 seconds long.
        PictureSelector.create(ActivityUtils.getTopActivity())
                .openGallery(pictureMimeType)
                .isOriginalImageControl(original)
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(maxNum)
                .minSelectNum(miniNum)
                .selectionMode(multiple ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)
                .isSingleDirectReturn(maxNum <= 1)
                .imageSpanCount(4)
                .isAndroidQTransform(true)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isCamera(false)
                .imageFormat("image/png")
                .isEnableCrop(false)
                .isCompress(false)
                .minimumCompressSize(50)  //小于多少kb不压缩
                .isGif(false)
                .isPreviewEggs(true)
                .videoMaxSecond(300)
                .videoMinSecond(1)
                .videoQuality(1)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    public static void cameraFinished(JBMap options, String res) {
        // includeBase64 defaults to false when the page leaves it out.
        boolean includeBase64 = options.hasKey("includeBase64") ? options.getBoolean("includeBase64") : false;
        // An empty or null path yields null, which is still passed to the success callback.
        JsonObject obj = cameraFinishHandler(includeBase64, res);
        JsBridgeTools.callSuccessHandlerResult(options, obj);
    }

    public static JsonObject cameraFinishHandler(boolean includeBase64, String res) {
        if (res == null || res.isEmpty()) return null;
        return cameraParamsHandler(includeBase64, res);
    }

    /**
     * filename is the text after the last slash, e.g. /a/b/IMG_1.png gives IMG_1.png. The mime is
     * always reported as image/jpeg. With includeBase64, the photo is decoded and re-encoded as
     * JPEG at quality 100, so size is the length of those bytes, not of the file on disk.
     */
    public static JsonObject cameraParamsHandler(boolean includeBase64, String res) {
            //处理path 名称
            String[] cameraPaths = res.split("/");
            String cameraName = cameraPaths[cameraPaths.length - 1];

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("mime", "image/jpeg");
            jsonObject.addProperty("filename", cameraName);
            if (includeBase64) {
                byte[] array = ConvertUtils.bitmap2Bytes(getDiskBitmap(res), Bitmap.CompressFormat.JPEG, 100);
                jsonObject.addProperty("data", EncodeUtils.base64Encode2String(array));
                if (array != null) {
                    jsonObject.addProperty("size", array.length);
                }
            }
            jsonObject.addProperty("path", res);
        return jsonObject;
    }

    /**
     * Returns null when the file does not exist or decoding throws; the exception is only logged.
     */
    public static Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (FileUtils.isFileExists(file)) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return bitmap;
    }

    public static void imagePickerFinished(JBMap options, List<LocalMedia> result) {
        Log.d("LocalMedia", String.valueOf(result));
        boolean includeBase64 = options.hasKey("includeBase64") ? options.getBoolean("includeBase64") : false;
        // An empty selection is reported through the fail callback with a fixed message, and
        // nothing goes to success.
        if (result == null || result.isEmpty()) {
            JsBridgeTools.callErrorHandlerResult(options, "未选择");
            return;
        }
        // One JSON object per picked item, in the order the picker returned them.
        List json = selectedFinishHandler(includeBase64, result);
        LogUtils.e(json);
        JsBridgeTools.callSuccessHandlerResult(options, json);
    }



    /**
     * Picks one path per item. Compressed items use the compress path. Cropped, uncompressed items
     * use the cut path. Otherwise Android Q uses its copied path and older versions use the
     * original path.
     */
    private static List selectedFinishHandler(boolean includeBase64, List<LocalMedia> res) {
        List<JsonObject> result = new ArrayList<>();
        // Returns null for null or empty input.
        if (res == null || res.isEmpty()) return null;
        for (LocalMedia localMedia : res) {
            if (!localMedia.isCompressed()) {
                //原图
                if (localMedia.isCut()) {
                    //开启裁剪
                    JsonObject jsonObject = mediaParamsHandler(localMedia, includeBase64, localMedia.getCutPath());
                    result.add(jsonObject);
                } else {
                    //不压缩
                    String path = SdkVersionUtils.checkedAndroid_Q() ? localMedia.getAndroidQToPath() : localMedia.getPath();
                    JsonObject jsonObject = mediaParamsHandler(localMedia, includeBase64, path);
                    result.add(jsonObject);
                }
            } else {
                //压缩
                JsonObject jsonObject = mediaParamsHandler(localMedia, includeBase64, localMedia.getCompressPath());
                result.add(jsonObject);
            }
        }
        return result;
    }

    private static JsonObject mediaParamsHandler(LocalMedia localMedia, boolean includeBase64, String res) {

        Log.d("Android Q 特有Path:", res);
        //处理path 名称
        String[] paths = res.split("/");
        // The filename is the last path segment of the chosen path, as in cameraParamsHandler.
        String name = paths[paths.length - 1];

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mime", String.valueOf(localMedia.getMimeType()));
        jsonObject.addProperty("filename", name);
        if (includeBase64) {
            Bitmap tempBitmap;
            // For base64, the file is first compressed at quality 80 into the app's external cache
            // under the same file name. That copy is then decoded and re-encoded as JPEG at
            // quality 100, so data and size describe those bytes, while path still points to the
            // chosen file.
            String path = SiliCompressor.with(ActivityUtils.getTopActivity())
                    .compress(res, 80, new File(PathUtils.getExternalAppCachePath(), name));
            tempBitmap = Utils.getDiskBitmap(path);
            byte[] array = ConvertUtils.bitmap2Bytes(tempBitmap, Bitmap.CompressFormat.JPEG, 100);
            jsonObject.addProperty("data", EncodeUtils.base64Encode2String(array));
            if (array != null) {
                jsonObject.addProperty("size", array.length);
            }
        }
        jsonObject.addProperty("path", res);
        // Width and height come from the picker's record of the item, not from the compressed
        // copy.
        jsonObject.addProperty("width", localMedia.getWidth());
        jsonObject.addProperty("height", localMedia.getHeight());
        return jsonObject;
    }

}
