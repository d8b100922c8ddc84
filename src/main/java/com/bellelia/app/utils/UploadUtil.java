/*
 * Sends local files to a server and downloads remote files to device storage. Every outcome goes
 * to a caller-supplied onListener: the final result arrives as a JSON or plain string through
 * OnListener, and progress arrives as a map through OnProgress. There are two upload paths.
 * uploadMediaFileWithFormData posts a multipart form through a new OkHttpClient. uploadFile turns
 * the file into bytes and passes them to uploadMediaFile, which posts them base64-encoded in a
 * JSON body through OkGo, with requestFinishedHandler relaying the results. Both download methods
 * save through an OkGo FileCallback and, when the saved path ends in apk, run the
 * install-permission check before installApk.
 */
package com.bellelia.app.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadUtil {
    /**
     * Shared static slot written by setListener; the upload and download methods below do not read
     * it and use the listener passed to each call instead.
     */
    private static onListener mListener;

    public static void setListener(onListener listener) {
        mListener = listener;
    }

    /**
     * 上传 --- 支持图片、附件。
     */
    public static void uploadMediaFileWithFormData(final String urlAddress, final String filePath, final String name, HttpHeaders headers, Object queryParams, final onListener listener) {

        // When the caller passes no headers, a default form-urlencoded Content-Type entry is
        // created here and later copied into the request through headersMap.
        if (headers == null) {
            headers = new HttpHeaders();
            headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        }
        // Used for whichever validation fails, so each error reaches the listener as a one-key
        // JSON object such as {"error":"url is empty"}.
        HashMap map = new HashMap();
        if (urlAddress == null) {
            if (null != listener) {
                map.put("error", "url is empty");
                listener.OnListener(GsonUtils.toJson(map));
                return;
            }
        }
        if (filePath == null) {
            if (null != listener) {
                map.put("error", "filePath is empty");
                listener.OnListener(GsonUtils.toJson(map));
                return;
            }
        }
        final File file = new File(filePath);
        // The file name is the text after the last slash and the type is the text after its last
        // dot. For example, "/sdcard/a/photo.jpg" gives fileName "photo.jpg" and type "jpg", while
        // a name with no dot yields the whole name as the type.
        String[] fileNameArray = filePath.split("/");
        final String fileName = fileNameArray[fileNameArray.length - 1];
        String[] typeArray = fileName.split("\\.");
        final String type = typeArray[typeArray.length - 1];

        String formDataJson = "";
        if (queryParams != null) {
            // queryParams is converted with toString() before being serialized, so the form field
            // holds a JSON string literal of that text rather than a JSON object.
            formDataJson = GsonUtils.toJson(queryParams.toString());
        }
        String uploadFileName = "";
        // The multipart field name for the file falls back to "file" when name is null or empty.
        if (StringUtils.isEmpty(name)) {
            uploadFileName = "file";
        } else {
            uploadFileName = name;
        }
        // The part's media type comes from the extension through getMimeTypeWithFileType; for
        // example, jpg becomes image/jpg.
        RequestBody req = RequestBody.create(MediaType.parse(getMimeTypeWithFileType(type)), file);
        // Two form parts are sent: the file under uploadFileName with its original file name, and
        // the serialized parameters under formData, which is an empty string when no parameters
        // were given.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(uploadFileName, fileName, req)/*上传文件字段名*/
                .addFormDataPart("formData", formDataJson)/*表单参数*/
                .build();

        final Request request = new Request.Builder()
                .url(urlAddress)
                .headers(Headers.of(headers.headersMap))
                .post(requestBody)
                .build();
        // A new client is built for every call, and the request runs asynchronously, so this
        // method returns before any listener callback fires.
        OkHttpClient okHttpClient = new OkHttpClient();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            // On a network failure the listener receives the raw exception message rather than a
            // JSON object.
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("上传", e.toString());
                if (listener != null) {
                    listener.OnListener(e.getMessage().toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // the body can only be read once
                String body = response.body().string();
                // The server body is forwarded unchanged whatever the HTTP status, so the caller
                // must inspect it to detect errors.
                LogUtils.e("上传", body);
                if (listener != null) {
                    listener.OnListener(body);
                }
            }
        });
    }


    /**
     * Maps an extension to a MIME type by substring match in a fixed order: video for mp4 or 3gp,
     * audio for mp3, application for pdf, and image for everything else. The extension itself is
     * always appended; for example, "pdf" gives application/pdf and "png" gives image/png. Because
     * contains is used, any type containing mp4 is treated as video.
     */
    private static String getMimeTypeWithFileType(String fileType) {
        String mimeType = "";
        if (fileType.contains("mp4") || fileType.contains("3gp")) {
            mimeType = "video/" + fileType;
        } else if (fileType.contains("mp3")) {
            mimeType = "audio/" + fileType;
        } else if (fileType.contains("pdf")) {
            mimeType = "application/" + fileType;
        } else {
            mimeType = "image/" + fileType;
        }
        return mimeType;
    }


    /**
     * 上传
     *
     * @param url     网络请求url
     * @param paras   参数或媒体文件路径   首选 该参数
     * @param headers 头部信息
     * @param data    请求参数
     */
    public static void uploadFile(String url, String paras, HttpHeaders headers, Object data, final onListener listener) {
        // The default here is a JSON Content-Type, which matches the JSON body that
        // uploadMediaFile sends.
        if (headers == null) {
            headers = new HttpHeaders();
            headers.put("Content-Type", "application/json;charset=UTF-8");
        }
        HashMap map = new HashMap();
        if (url == null) {
            if (null != listener) {
                map.put("error", "url is empty");

                listener.OnListener(GsonUtils.toJson(map));
                return;
            }
        }
        if (paras == null) {
            if (null != listener) {
                map.put("error", "filePath is empty");

                listener.OnListener(GsonUtils.toJson(map));
                return;
            }
        }
        // Decoding the path as a bitmap decides the payload. A decodable image is re-compressed to
        // JPEG at quality 100. Anything else, including a missing file for which getDiskBitmap
        // returns null, is read byte for byte through readFile.
        Bitmap bitmap = Utils.getDiskBitmap(paras);

        byte[] bitmapData = ConvertUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, 100);
        if (bitmap == null) {
            uploadMediaFile(readFile(new File(paras)), url, paras, headers, data, listener);
        } else {
            uploadMediaFile(bitmapData, url, paras, headers, data, listener);
        }
    }

    /**
     * Builds a JSON body of the form {"base64Data": ..., "formData": ...}. formData is present
     * only when given and, as in the multipart path, holds the JSON string of formData.toString().
     */
    private static void uploadMediaFile(byte[] data, String url, String filePath, HttpHeaders headers, Object formData, final onListener listener) {
        final String base64Data = EncodeUtils.base64Encode2String(data);
        Map<String, String> params = new HashMap<String, String>();
        params.put("base64Data", base64Data);
        if (formData != null) {
            params.put("formData", GsonUtils.toJson(formData.toString()));
        }
        // The file path serves as the OkGo request tag, and OkGo retries up to three times before
        // requestFinishedHandler receives the final result.
        OkGo.<String>post(url)//
                .tag(filePath)//
                .retryCount(3)//
                .headers(headers)//
                .upJson(GsonUtils.toJson(params))//
                .execute(new requestFinishedHandler(listener));
    }

    /**
     * Saves into the app-specific external download directory under the last path segment of the
     * URL; for example, ".../files/app.apk" is saved as "app.apk".
     */
    public static void downloadUpdate(String url, final onListener listener) {

        // One JsonObject is shared by every callback of this download, so keys added on error or
        // success accumulate on the same object.
        final JsonObject jsonObject = new JsonObject();
        if (null != listener) {
            // A null or empty URL is reported as an error only when a listener exists.
            if (url == null || url.isEmpty()) {
                jsonObject.addProperty("error", "url 不能为空");
                listener.OnListener(GsonUtils.toJson(jsonObject));
                return;
            }
        }
        String[] fileNameArray = url.split("/");
        final String fileName = fileNameArray[fileNameArray.length - 1];
        OkGo.<File>get(url)
                .tag(url)
                .execute(new FileCallback(PathUtils.getExternalAppDownloadPath(), fileName) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                        LogUtils.e("下载文件成功DDDDD" + response.body().length());
                        final String path = response.body().getAbsolutePath();
                        LogUtils.e("path == " + path);
                        // An APK triggers the install flow. If the install permission is already
                        // held, installApk runs at once. Otherwise the permission settings screen
                        // opens, and installApk runs only if the permission is granted there.
                        if (path.endsWith("apk")) {
                            InstallUtil.checkInstallPermission(ActivityUtils.getTopActivity(), new InstallUtil.InstallPermissionCallBack() {
                                @Override
                                public void onGranted() {
                                    installApk(path);
                                }

                                @Override
                                public void onDenied() {
                                    InstallUtil.openInstallPermissionSetting(ActivityUtils.getTopActivity(), new InstallUtil.InstallPermissionCallBack() {
                                        @Override
                                        public void onGranted() {

                                            installApk(path);
                                        }

                                        @Override
                                        public void onDenied() {
                                            LogUtils.e("用户取消权限");
                                        }
                                    });
                                }
                            });
                        }
                        // Success is reported as soon as the install flow has been started,
                        // without waiting for the permission result or the installation; the JSON
                        // carries the absolute saved path.
                        if (null != listener) {
                            jsonObject.addProperty("success", "下载成功");
                            jsonObject.addProperty("path", path);
                            listener.OnListener(GsonUtils.toJson(jsonObject));
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<File> response) {
                        super.onError(response);
                        LogUtils.e("下载文件出错DDDDD" + response.message());
                        if (null != listener) {
                            jsonObject.addProperty("error", "下载失败");
                            listener.OnListener(GsonUtils.toJson(jsonObject));
                        }
                    }


                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        Log.d("看看", String.valueOf(progress.fraction));
                        long downloadLength = progress.currentSize;
                        long totalLength = progress.totalSize;
                        if (listener != null) {
                            HashMap map = new HashMap();
                            map.put("totalUnitCount", totalLength);
                            map.put("completedUnitCount", downloadLength);
                            // Percent uses integer math on the byte counts; for example, 2,500 of
                            // 10,000 bytes gives 25.
                            long percent = downloadLength * 100 / totalLength;
                            map.put("percent", percent);
                            listener.OnProgress(map);
                        }
                        LogUtils.e("文件总大小" + totalLength);
                        LogUtils.e("文件下载的进度DDDDD" + downloadLength);

                    }
                });
    }

    /**
     * Same flow as downloadUpdate, except that the file goes to the shared external Downloads
     * directory and the caller chooses the saved file name.
     */
    public static void downloadWithFileName(String url, String fileName, final onListener listener) {

        final JsonObject jsonObject = new JsonObject();
        if (null != listener) {
            if (url == null || url.isEmpty()) {
                jsonObject.addProperty("error", "url 不能为空");
                listener.OnListener(GsonUtils.toJson(jsonObject));
                return;
            }
        }
        OkGo.<File>get(url)
                .tag(url)
                .execute(new FileCallback(PathUtils.getExternalDownloadsPath(), fileName) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                        LogUtils.e("下载文件成功DDDDD" + response.body().length());
                        final String path = response.body().getAbsolutePath();
                        LogUtils.e("path == " + path);
                        // As in downloadUpdate, a saved path ending in apk goes through the
                        // permission check before installApk runs.
                        if (path.endsWith("apk")) {
                            InstallUtil.checkInstallPermission(ActivityUtils.getTopActivity(), new InstallUtil.InstallPermissionCallBack() {
                                @Override
                                public void onGranted() {
                                    installApk(path);
                                }

                                @Override
                                public void onDenied() {
                                    InstallUtil.openInstallPermissionSetting(ActivityUtils.getTopActivity(), new InstallUtil.InstallPermissionCallBack() {
                                        @Override
                                        public void onGranted() {

                                            installApk(path);
                                        }

                                        @Override
                                        public void onDenied() {
                                            LogUtils.e("用户取消权限");
                                        }
                                    });
                                }
                            });
                        }
                        if (null != listener) {
                            jsonObject.addProperty("success", "下载成功");
                            jsonObject.addProperty("path", path);
                            listener.OnListener(GsonUtils.toJson(jsonObject));
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<File> response) {
                        super.onError(response);
                        LogUtils.e("下载文件出错DDDDD" + response.message());
                        if (null != listener) {
                            jsonObject.addProperty("error", "下载失败");
                            listener.OnListener(GsonUtils.toJson(jsonObject));
                        }
                    }


                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        Log.d("看看", String.valueOf(progress.fraction));
                        long downloadLength = progress.currentSize;
                        long totalLength = progress.totalSize;
                        if (listener != null) {
                            HashMap map = new HashMap();
                            map.put("totalUnitCount", totalLength);
                            map.put("completedUnitCount", downloadLength);
                            long percent = downloadLength * 100 / totalLength;
                            map.put("percent", percent);
                            listener.OnProgress(map);
                        }
                        LogUtils.e("文件总大小" + totalLength);
                        LogUtils.e("文件下载的进度DDDDD" + downloadLength);

                    }
                });
    }

    /**
     * Hands the APK path to InstallUtil together with the current top activity. The outcome is
     * only logged and never reported to a listener.
     */
    private static void installApk(String path) {
        InstallUtil.installAPK(ActivityUtils.getTopActivity(), path, new InstallUtil.InstallCallBack() {
            @Override
            public void onSuccess() {
                Log.d("devlog", "正在安装");
            }

            @Override
            public void onFail(Exception e) {
                Log.d("devlog", "安装失败" + e.toString());
            }
        });
    }

    /**
     * Relays OkGo upload results to an onListener. On success it passes the raw body text.
     * Failures are wrapped as JSON with code 99, an empty returnData and an errorMessage. Upload
     * progress is sent as the same totalUnitCount/completedUnitCount/percent map that the
     * downloads use.
     */
    private static class requestFinishedHandler extends StringCallback {
        private final onListener listener;

        public requestFinishedHandler(onListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStart(com.lzy.okgo.request.base.Request<String, ? extends com.lzy.okgo.request.base.Request> request) {
            Log.e("upload", "开始");
        }

        @Override
        public void onSuccess(com.lzy.okgo.model.Response<String> stringResponse) {
            // The text is taken from the raw OkHttp response instead of from the converted result,
            // which convertResponse sets to null.
            okhttp3.Response response = stringResponse.getRawResponse();

            try {
                String s = response.body().string();
                if (listener != null) {
                    listener.OnListener(s);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    HashMap map = new HashMap();
                    map.put("code", 99);
                    map.put("returnData", "");
                    map.put("errorMessage", "数据转换失败");
                    listener.OnListener(GsonUtils.toJson(map));
                }
            }
        }

        @Override
        public void onCacheSuccess(com.lzy.okgo.model.Response<String> response) {
            Log.e("upload", "缓存 == " + response.toString());
        }

        @Override
        public void onError(com.lzy.okgo.model.Response<String> response) {
            Log.e("upload", "失败 == " + response.getException());
            if (listener != null) {
                HashMap map = new HashMap();
                map.put("code", 99);
                map.put("returnData", "");
                // errorMessage holds the Throwable itself, so how it appears in the JSON depends
                // on how Gson serializes that exception.
                map.put("errorMessage", response.getException());
                listener.OnListener(GsonUtils.toJson(map));
            }
        }

        @Override
        public void onFinish() {
            Log.e("upload", "完成");
        }

        @Override
        public void uploadProgress(Progress progress) {
            Log.e("upload", "上传进度 == " + progress.currentSize);

            // Upload progress uses the same keys and integer percent as download progress, so one
            // listener implementation can handle both.
            long uploadLength = progress.currentSize;
            long totalLength = progress.totalSize;
            if (listener != null) {
                HashMap map = new HashMap();
                map.put("totalUnitCount", totalLength);
                map.put("completedUnitCount", uploadLength);
                long percent = uploadLength * 100 / totalLength;
                map.put("percent", percent);
                listener.OnProgress(map);
            }
        }

        @Override
        public void downloadProgress(Progress progress) {
            Log.e("upload", "下载进度");
        }

        @Override
        public String convertResponse(okhttp3.Response response) throws Throwable {
            return null;
        }
    }


    /**
     * Reads the whole file into an array sized from its length. On any error it logs and returns
     * null, or a partly filled array if the failure happened after allocation. The file is closed
     * in every case.
     */
    public static byte[] readFile(File file) {
        byte[] buffer = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            buffer = new byte[(int) raf.length()];
            raf.readFully(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(raf);
        }

        return buffer;
    }

    /**
     * Closes 'closeable', ignoring any exceptions. Does nothing
     * if 'closeable' is null.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Callback contract shared by all uploads and downloads. OnListener receives a final result
     * string, which is a server body, an exception message or a JSON object. OnProgress receives a
     * map with totalUnitCount, completedUnitCount and percent.
     */
    public interface onListener {
        void OnListener(String code);

        void OnProgress(Map data);
    }
}
