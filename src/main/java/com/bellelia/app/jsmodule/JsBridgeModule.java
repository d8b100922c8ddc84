/*
 * Exposes native Android features to JavaScript running in the app's web views: page navigation,
 * status bar styling, media and file picking, downloads, uploads, video compression, social login
 * and sharing, and face liveness checks. Each method marked @JSBridgeMethod receives the caller's
 * arguments as a JBMap and replies later through JsBridgeTools success, error or progress handlers
 * bound to that same map. Many features reply asynchronously through one-shot listeners registered
 * on MainActivity, UploadUtil, MobShareUtil or SystemShareUtil. Methods that need runtime
 * permissions first check them, then either run at once or run from the permission dialog's
 * allAgree callback.
 */
package com.bellelia.app.jsmodule;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gyf.immersionbar.ImmersionBar;
import com.iceteck.silicompressorr.VideoCompress;
import com.lzy.okgo.model.HttpHeaders;
import com.skl.permissionlib.PermissionUtil;
import com.skl.permissionlib.PermissionsInterface;
import com.bellelia.app.EventMessage;
import com.bellelia.app.MainActivity;
import com.bellelia.app.WebViewActivity;
import com.bellelia.app.face.FaceLivenessExpActivity;
import com.bellelia.app.face.QualityConfig;
import com.bellelia.app.face.QualityConfigManager;
import com.bellelia.app.utils.FileUtil;
import com.bellelia.app.utils.ImagePickerUtil;
import com.bellelia.app.utils.KuangUtil;
import com.bellelia.app.utils.MobShareUtil;
import com.bellelia.app.utils.QRCodeUtil;
import com.bellelia.app.utils.SystemShareUtil;
import com.bellelia.app.utils.UploadUtil;
import com.bellelia.app.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.bzcoder.mediapicker.SmartMediaPicker;
import me.bzcoder.mediapicker.config.MediaPickerEnum;

import org.greenrobot.eventbus.EventBus;

/**
 * Stateless apart from cacheMap, so one instance can serve all calls; every reply is routed
 * through the dataMap passed into the call, never through a field.
 */
public class JsBridgeModule extends JsModule {

    /**
     * Raw map from eventId to the options string, filled by addEventListener and cleared by
     * removeEventListener; a repeated eventId overwrites the earlier options.
     */
    public HashMap cacheMap = new HashMap();

    public JsBridgeModule() {
    }

    /**
     * The returned name is the namespace under which the page reaches the methods of this module
     * through the bridge.
     */
    @Override
    public String getModuleName() {
        return "module";
    }


    /**
     * Sends no reply to the page; the URL is passed on through EventBus to whichever subscriber
     * handles TYPE_LOAD_URL.
     */
    @JSBridgeMethod
    public void loadUrl(final JBMap dataMap) {
        EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_LOAD_URL, dataMap.getString("url")));
    }

    @JSBridgeMethod
    public void scanQRCode(final JBMap dataMap) {
        QRCodeUtil.JsScanQRCode(dataMap);
    }


    /**
     * Both values are passed through as strings without checks; KuangUtil interprets the color and
     * mode.
     */
    @JSBridgeMethod
    public void setStatusBar(final JBMap dataMap) {

        KuangUtil.setStatusBarColor(
                dataMap.getString("color"),
                dataMap.getString("mode")
        );
    }

    /**
     * Only the sign of marginTop matters: 0 or 20 turns fitsSystemWindows on, -1 turns it off, and
     * the dark font and disabled navigation bar handling are applied either way.
     */
    @JSBridgeMethod
    public void webViewMargin(final JBMap dataMap) {
        int marginTop = dataMap.getInt("marginTop");
        ImmersionBar.with(ActivityUtils.getTopActivity())
                .fitsSystemWindows(marginTop >= 0)
                .statusBarDarkFont(true)
                .navigationBarEnable(false)
                .init();
    }


    /**
     * Records the listener registration and logs it; no callback is sent back to the page here.
     */
    @JSBridgeMethod
    public void addEventListener(final JBMap dataMap) {
        Log.d("dataMap",dataMap.toString()) ;

        String options = dataMap.getString("options");
        String eventId = dataMap.getString("eventId");

        // A missing options key gives a null value here, and the equals call below would then
        // throw a NullPointerException.
        cacheMap.put(eventId,options);

        if (options.equals("onBackPress")) {
            Log.e("JsBridage" , " onbackPress...");
        }
    }

    /**
     * The eventId is read from the nested "success" map rather than from the top level, so callers
     * must shape the argument as {success: {eventId: ...}}.
     */
    @JSBridgeMethod
    public void removeEventListener(final JBMap dataMap) {

        JBMap success = dataMap.getJBMap("success");

        String eventId = success.getString("eventId");

        cacheMap.remove(eventId);
    }


    /**
     * Optional title and color keys default to empty strings, so WebViewActivity always receives
     * all three extras; only pageUrl is required.
     */
    @JSBridgeMethod
    public void openNavigationWebView(final JBMap dataMap) {
        String pageUrl = dataMap.getString("pageUrl");
        String title = "";
        String navigationBarColor = "";
        String titleColor = "";

        if(dataMap.hasKey("title")) {
            title = dataMap.getString("title");
        }
        if(dataMap.hasKey("navigationBarColor")) {
            navigationBarColor = dataMap.getString("navigationBarColor");
        }
        if(dataMap.hasKey("titleColor")) {
            titleColor = dataMap.getString("titleColor");
        }

        Intent intent = new Intent(ActivityUtils.getTopActivity(), WebViewActivity.class);
        // isNew and hasTitle are always true for pages opened this way, marking the activity as a
        // fresh page that shows a title bar.
        intent.putExtra("isNew",true);
        intent.putExtra("hasTitle",true);
        intent.putExtra("title",title);
        intent.putExtra("navigationBarColor",navigationBarColor);
        intent.putExtra("titleColor",titleColor);
        intent.putExtra("url",pageUrl);
        ActivityUtils.getTopActivity().startActivity(intent);
    }

    /**
     * Opens the system chooser for any openable file type and answers the page once MainActivity
     * reports the picked file.
     */
    @JSBridgeMethod
    public void pickFile(final JBMap dataMap) {
        // Create the ACTION_GET_CONTENT Intent
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType("*/*");
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent chooserIntent = Intent.createChooser(getContentIntent, "Select a File to Upload");
        // Request code 1009 is what the hosting activity's result handling must match so that the
        // picked file reaches the file listener.
        ActivityUtils.getTopActivity().startActivityForResult(chooserIntent,1009);

        // The listener is set right after launching the chooser; the result can only come back
        // after the user leaves the chooser, so it is in place by then. startFace sets this same
        // hook, so the latest caller receives the next result.
        MainActivity.setFileListener((s) -> JsBridgeTools.callSuccessHandlerResult(dataMap,s));

    }



    /**
     * Defaults are source "album", minFiles 1 and maxFiles 9; for example {type: "photo",
     * multiple: true} opens the album image picker allowing 1 to 9 images.
     */
    @JSBridgeMethod
    public void pickMedia(final JBMap dataMap) {
        String source = dataMap.hasKey("source") ? dataMap.getString("source") : "album";
        String type = dataMap.getString("type");
        boolean multiple = dataMap.getBoolean("multiple");
        int minFiles = 1;
        int maxFiles = 9;
        if (dataMap.hasKey("minFiles")) {
            minFiles = dataMap.getInt("minFiles");
        }
        if (dataMap.hasKey("maxFiles")) {
            maxFiles = dataMap.getInt("maxFiles");
        }

        // Any source other than "album" goes to the camera, where "photo" selects mode 0 and every
        // other type, including "video", selects mode 1.
        if (source.equals("album")) {
            if (type.equals("photo")) {
                ImagePickerUtil.showImagePicker(minFiles,maxFiles,multiple,true);
            } else if (type.equals("video")) {
                ImagePickerUtil.showVideoPicker(minFiles,maxFiles);
            } else {
                ImagePickerUtil.showAllPicker(minFiles,maxFiles,multiple);
            }
        } else {
            if (type.equals("photo")) {
                ImagePickerUtil.openCamera(0);
            } else {
                ImagePickerUtil.openCamera(1);
            }
        }
        // The picked list is handed to imagePickerFinished together with dataMap, which builds the
        // reply to the page; the result flag from MainActivity is ignored.
        MainActivity.setMediaListener((result, dataList) -> ImagePickerUtil.imagePickerFinished(dataMap,dataList));
    }

    //调用相机
    @JSBridgeMethod
    public void openCamera(final JBMap dataMap) {
        final String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO"
        };
        // With every permission already granted the camera opens at once; otherwise the dialog
        // runs it only on allAgree, and the refusal callbacks stay empty, so a refused request
        // gets no reply.
        if (PermissionUtils.isGranted(permissions)) {
            openCameraForData(dataMap);
        } else {
            PermissionUtil.builder(ActivityUtils.getTopActivity())
                    .addPermissions(permissions)
                    .addPerName("打开相机")
                    .execute(new PermissionsInterface() {
                        @Override
                        public void allAgree() {
                            openCameraForData(dataMap);
                        }

                        @Override
                        public void agree(String perName) {

                        }

                        @Override
                        public void refuse(String notAgreePer) {

                        }

                        @Override
                        public void refuse() {

                        }

                        @Override
                        public void refusAndNotPrompt(String perName) {

                        }
                    });

        }
    }


    /**
     * Opens the camera picker with fixed limits and forwards only the first captured item back to
     * the page.
     */
    private void openCameraForData(final JBMap dataMap) {
        System.out.println("dataMap ==" + dataMap.toString()) ;

        // maxDuration is given in seconds and converted to milliseconds: the default is 15 * 1000
        // = 15000, and maxDuration 30 gives 30000.
        int time  = 15 * 1000;
        if (dataMap.hasKey("maxDuration")) {
            time = dataMap.getInt("maxDuration") * 1000;
        }

        SmartMediaPicker.builder((FragmentActivity) ActivityUtils.getTopActivity())
                .withMaxVideoLength(time)// set the max length of video
                .withMaxVideoSize(1)// set the max size of video,unit is m
                .withMaxHeight(1920)
                .withMaxWidth(1920)
                .withMaxImageSize(5)//pick image max size ,unit is m
                .withMediaPickerType(MediaPickerEnum.CAMERA)
                .build()
                .show();

        // Only datas.get(0) is forwarded, so a capture result with an empty list would throw here.
        MainActivity.setCameraListener((result, datas) -> ImagePickerUtil.cameraFinished(dataMap,datas.get(0)));
    }

    /**
     * Downloads the given url and sorts each JSON message from UploadUtil by its keys: "error"
     * goes to the error handler, "success" to the success handler, and anything else is reported
     * as a "progress" event.
     */
    public void downloadPermiss(final JBMap dataMap) {
        UploadUtil.downloadUpdate(dataMap.getString("url"), new UploadUtil.onListener() {

            @Override
            public void OnListener(String obj) {

                // The order of the checks matters: a message that has both keys is treated as an
                // error, because "error" is tested first.
                JsonObject jsonObject = GsonUtils.fromJson(obj,JsonObject.class);
                if (jsonObject.has("error")) {
                    JsBridgeTools.callErrorHandlerResult(dataMap,jsonObject);
                } else if (jsonObject.has("success")) {
                    JsBridgeTools.callSuccessHandlerResult(dataMap,jsonObject);
                } else {
                    JsBridgeTools.callHandlerResult("progress",dataMap,jsonObject);
                }

            }

            @Override
            public void OnProgress(Map result) {
                JsBridgeTools.callProgressHandlerResult(dataMap,result);
            }
        });
    }
    /**
     * Needs read and write storage permissions before starting; on refusal nothing is sent back,
     * so the page's handlers never fire.
     */
    @JSBridgeMethod
    public void download(final JBMap dataMap) {
        final String[] permissions = new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (PermissionUtils.isGranted(permissions)) {
            downloadPermiss(dataMap);
        } else {
            PermissionUtil.builder(ActivityUtils.getTopActivity())
                    .addPermissions(permissions)
                    .addPerName("存储")
                    .execute(new PermissionsInterface() {
                        @Override
                        public void allAgree() {
                            downloadPermiss(dataMap);
                        }

                        @Override
                        public void agree(String perName) {

                        }

                        @Override
                        public void refuse(String notAgreePer) {

                        }
                        @Override
                        public void refuse() {

                        }

                        @Override
                        public void refusAndNotPrompt(String perName) {

                        }
                    });

        }

    }


    /**
     * Same reply routing as downloadPermiss, but passes fileName through so UploadUtil saves the
     * download under that name.
     */
    private void downloadFileName(final JBMap dataMap) {
        UploadUtil.downloadWithFileName(dataMap.getString("url"), dataMap.getString("fileName"),new UploadUtil.onListener() {
            @Override
            public void OnListener(String obj) {
                JsonObject jsonObject = GsonUtils.fromJson(obj,JsonObject.class);
                if (jsonObject.has("error")) {
                    JsBridgeTools.callErrorHandlerResult(dataMap,jsonObject);
                } else if (jsonObject.has("success")) {
                    JsBridgeTools.callSuccessHandlerResult(dataMap,jsonObject);
                } else {
                    JsBridgeTools.callHandlerResult("progress",dataMap,jsonObject);
                }
            }

            @Override
            public void OnProgress(Map result) {
                JsBridgeTools.callProgressHandlerResult(dataMap,result);
            }
        });
    }
    //下载保存
    @JSBridgeMethod
    public void downloadWithFileName(final JBMap dataMap) {
        final String[] permissions = new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (PermissionUtils.isGranted(permissions)) {
            downloadFileName(dataMap);
        } else {
            PermissionUtil.builder(ActivityUtils.getTopActivity())
                    .addPermissions(permissions)
                    .addPerName("存储")
                    .execute(new PermissionsInterface() {
                        @Override
                        public void allAgree() {
                            downloadFileName(dataMap);
                        }

                        @Override
                        public void agree(String perName) {

                        }

                        @Override
                        public void refuse(String notAgreePer) {

                        }
                        @Override
                        public void refuse() {

                        }

                        @Override
                        public void refusAndNotPrompt(String perName) {

                        }
                    });

        }

    }


    /**
     * Compresses the video at path into a single fixed cache file, replying with its path and, if
     * asked, its Base64 contents.
     */
    @JSBridgeMethod
    public void compressVideo(final JBMap dataMap) {
        System.out.println("compressVideo" + dataMap.toString()) ;
        String path = dataMap.getString("path");
        final int ratio = dataMap.getInt("ratio");

        // Every call writes to the same Kuang.mp4 path in the app cache, so a later compression
        // replaces the file from an earlier one.
        final String destPath =  PathUtils.getExternalAppCachePath() + "Kuang.mp4";


        VideoCompress.CompressListener listener = new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("path",destPath);
                String base64Data = "";
                if (dataMap.hasKey("includeBase64")) {
                    boolean includeBase64 = dataMap.getBoolean("includeBase64");
                    if (includeBase64) {
                       try {
                           base64Data = Utils.encodeBase64File(destPath);
                       } catch (Exception e)  {
                        e.printStackTrace();
                       }
                    }
                }
                jsonObject.addProperty("data",base64Data);
                JsBridgeTools.callSuccessHandlerResult(dataMap,jsonObject);
            }

            @Override
            public void onFail() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("error","压缩失败");
                JsBridgeTools.callErrorHandlerResult(dataMap,jsonObject);
            }

            @Override
            public void onProgress(float percent) {
                Log.i("kuang",String.valueOf( percent) + "%");
            }
        };

        // ratio 0, 1 and 2 select low, medium and high compression; any other value starts
        // nothing, and the listener, with its replies, is never used.
        switch (ratio) {
            case 0:
                VideoCompress.compressVideoLow(path, destPath,listener);
                break;
            case 1:
                VideoCompress.compressVideoMedium(path, destPath,listener);
                break;
            case 2:
                VideoCompress.compressVideoHigh(path, destPath,listener);
                break;
            default:
                break;
        }
    }

    /**
     * Reads url, filePath, header and formData from the nested "data" map, copies header entries
     * into OkGo HttpHeaders, and uploads the file.
     */
    @JSBridgeMethod
    public void uploadFile(final JBMap dataMap) {
        JBMap data = dataMap.getJBMap("data");
        String url = data.getString("url");
        String filePath = data.getString("filePath");

        JBMap header = data.getJBMap("header");
        JBMap formData = data.getJBMap("formData");

        HttpHeaders httpHeaders = new HttpHeaders();
        // A missing or empty header map leaves httpHeaders empty and the upload proceeds without
        // custom headers.
        if (header != null && !header.isEmpty()) {
            for (String key : header.keySet()) {
                String value = header.getString(key);
                httpHeaders.put(key,value);
            }
        }


        UploadUtil.uploadFile(url, filePath, httpHeaders, formData, new UploadUtil.onListener() {
            @Override
            public void OnListener(String obj) {
                try {

                    // The server reply must be JSON with a numeric "code"; code 0 is success and
                    // returns the parsed object, while any other code returns the raw reply string
                    // to the error handler.
                    JsonObject jsonObject = GsonUtils.fromJson(obj,JsonObject.class);
                    double code = jsonObject.get("code").getAsDouble();

                    if (code != 0) {
                        JsBridgeTools.callErrorHandlerResult(dataMap,obj);
                    } else {
                        JsBridgeTools.callSuccessHandlerResult(dataMap,jsonObject);
                    }

                } catch (Exception e) {
                    JsBridgeTools.callErrorHandlerResult(dataMap,"exception " + e.getMessage());
                }

            }

            @Override
            public void OnProgress(Map result) {
                JsBridgeTools.callProgressHandlerResult(dataMap,result);
            }
        });

    }

    /**
     * Opens a local file with a suitable app chosen by FileUtil; nothing is sent back to the page.
     */
    @JSBridgeMethod
    public void openFile(final JBMap dataMap) {
        String path = dataMap.getString("path");
        Log.e("path ======",path);

        // A leading quote means the path arrived JSON-quoted, and then every quote character is
        // removed, so "\"/sdcard/a.pdf\"" becomes /sdcard/a.pdf.
        if (path.startsWith("\"")){
            path = path.replace("\"","");
        }

            FileUtil.openFileByPath(ActivityUtils.getTopActivity(),path);
    }


    //picture || video -> 都可
    @JSBridgeMethod
    public void uploadFileWithFormData(final JBMap dataMap) {
        JBMap data = dataMap.getJBMap("data");
        String url = data.getString("url");
        String filePath = data.getString("filePath");
        String fileKey = data.getString("fileKey");
        JBMap header = data.getJBMap("header");
        JBMap formData = data.getJBMap("formData");

        HttpHeaders httpHeaders = new HttpHeaders();
        if (header != null && !header.isEmpty()) {
            for (String key : header.keySet()) {
                String value = header.getString(key);
                httpHeaders.put(key,value);
            }
        }


        // Replies follow uploadFile's rules: code 0 is success with the parsed JSON, any other
        // code returns the raw string, and parse failures become "exception " errors.
        UploadUtil.uploadMediaFileWithFormData(url, filePath, fileKey, httpHeaders, formData, new UploadUtil.onListener() {
            @Override
            public void OnListener(String obj) {
                try {

                    JsonObject jsonObject = GsonUtils.fromJson(obj,JsonObject.class);
                    double code = jsonObject.get("code").getAsDouble();

                    if (code != 0) {
                        JsBridgeTools.callErrorHandlerResult(dataMap,obj);
                    } else {
                        JsBridgeTools.callSuccessHandlerResult(dataMap,jsonObject);
                    }

                } catch (Exception e) {
                    JsBridgeTools.callErrorHandlerResult(dataMap,"exception " + e.getMessage());
                }

            }

            @Override
            public void OnProgress(Map result) {
                JsBridgeTools.callProgressHandlerResult(dataMap,result);
            }
        });
    }


    //检测微信是否已安装
    @JSBridgeMethod
    public void isWechatInstalled(final JBMap dataMap) {
        boolean isInstall = Utils.checkThirdInstalled("wechat");
        JsBridgeTools.callSuccessHandlerResult(dataMap,isInstall);
    }


    /**
     * Each login creates its own MobShareUtil and attaches the reply listener after starting the
     * login, so the result comes back through MobShareListener.
     */
    @JSBridgeMethod
    public void wxLogin(final JBMap dataMap) {
        // getBoolean's result is boxed into Boolean and then passed on to login together with the
        // platform name.
        Boolean isCancelAuthorized =  dataMap.getBoolean("isCancelAuthorized");

        MobShareUtil mobShareUtil = new MobShareUtil();
        mobShareUtil.login(Wechat.NAME, isCancelAuthorized);
        MobShareListener(dataMap,mobShareUtil);


    }

    @JSBridgeMethod
    public void qqLogin(final JBMap dataMap) {
        Boolean isCancelAuthorized = dataMap.getBoolean("isCancelAuthorized");

        MobShareUtil mobShareUtil = new MobShareUtil();
        mobShareUtil.login(QQ.NAME, isCancelAuthorized);

        MobShareListener(dataMap,mobShareUtil);

    }

    @JSBridgeMethod
    public void sinaWeiBoLogin(final JBMap dataMap) {
        Boolean isCancelAuthorized = dataMap.getBoolean("isCancelAuthorized");

        MobShareUtil mobShareUtil = new MobShareUtil();
        mobShareUtil.login(SinaWeibo.NAME, isCancelAuthorized);

        MobShareListener(dataMap,mobShareUtil);

    }

    /**
     * Builds share parameters for Wechat by default and rebuilds them for WechatMoments when
     * data.target is "WechatTimeline".
     */
    @JSBridgeMethod
    public void shareToWeChat(final JBMap dataMap) {
        MobShareUtil mobShareUtil = new MobShareUtil();

        Map shareSession = mobShareUtil.getShareParams(dataMap,Wechat.NAME);

        // Requires a nested "data" map; without it getJBMap returns nothing to call hasKey on.
        if( dataMap.getJBMap("data").hasKey("target") && dataMap.getJBMap("data").getString("target").equals("WechatTimeline")){
             shareSession = mobShareUtil.getShareParams(dataMap,WechatMoments.NAME);
        }

        mobShareUtil.share(shareSession);

        MobShareListener(dataMap,mobShareUtil);
    }


    @JSBridgeMethod
    public void shareToQQ(final JBMap dataMap) {
        MobShareUtil mobShareUtil = new MobShareUtil();

        Map shareSession = mobShareUtil.getShareParams(dataMap,QQ.NAME);

        mobShareUtil.share(shareSession);

        MobShareListener(dataMap,mobShareUtil);
    }


        @JSBridgeMethod
    public void shareToSinaWeiBo(final JBMap dataMap) {
        MobShareUtil mobShareUtil = new MobShareUtil();

        Map shareSession = mobShareUtil.getShareParams(dataMap,SinaWeibo.NAME);

        mobShareUtil.share(shareSession);

        MobShareListener(dataMap,mobShareUtil);
    }


    /**
     * Uses the system share sheet instead of a social platform; the share parameters are built
     * with a null platform and false as the third argument.
     */
    @JSBridgeMethod
    public void shareToSystem(final JBMap dataMap) {
        MobShareUtil mobShareUtil = new MobShareUtil();

        Map shareSession = mobShareUtil.getShareParams(dataMap,null,false);

        // The listener is set before share is called, so even an immediate result is reported; a
        // message containing 失败 counts as an error and all others as success.
        SystemShareUtil.setListener(new SystemShareUtil.onListener() {
            @Override
            public void OnListener(Map result) {

                String msg = (String) result.get("msg");

                if (msg.contains("失败")) {
                    JsBridgeTools.callErrorHandlerResult(dataMap,msg);
                } else {
                    JsBridgeTools.callSuccessHandlerResult(dataMap,msg);
                }

            }
        });

        SystemShareUtil.share(shareSession);

    }



    /**
     * Attaches one success/error listener to a MobShareUtil instance: success results must carry a
     * "DATA" entry whose string form is a JSON object, which is parsed and sent to the page; error
     * maps are forwarded unchanged.
     */
    private void MobShareListener(final JBMap dataMap, MobShareUtil mobShareUtil) {

        mobShareUtil.setListener(new MobShareUtil.onListener() {
            @Override
            public void OnSuccessListener(Map result) {

                // If DATA is not JSON object text, the parse or getAsJsonObject throws and the
                // page gets no reply.
                JsonObject jsonObject = new JsonParser().parse(result.get("DATA").toString()).getAsJsonObject();
                JsBridgeTools.callSuccessHandlerResult(dataMap,jsonObject);
            }

            @Override
            public void OnErrorListener(Map result) {
                JsBridgeTools.callErrorHandlerResult(dataMap,result);
            }
        });
    }





    /**
     * Initializes the face SDK with the license values and, on success, opens the liveness
     * activity; both outcomes hop to the UI thread before touching activities or replying.
     */
    private void startFace(final JBMap dataMap) {
        FaceSDKManager.getInstance().initialize(ActivityUtils.getTopActivity(), "YOUR_FACE_LICENSE_ID",
                "idl-license.face-android", new IInitCallback() {
            @Override
            public void initSuccess() {
                ActivityUtils.getTopActivity().runOnUiThread(() -> {
                    Log.e("face","初始化成功");
                    Intent intent = new Intent(ActivityUtils.getTopActivity(), FaceLivenessExpActivity.class);
                    ActivityUtils.getTopActivity().startActivity(intent);

                    // The face result comes back through MainActivity's file listener, the same
                    // hook pickFile uses, so a later pickFile call replaces this handler.
                    MainActivity.setFileListener((s) -> JsBridgeTools.callSuccessHandlerResult(dataMap,s));
                });

            }
            @Override
            public void initFailure(final int errCode, final String errMsg) {

                ActivityUtils.getTopActivity().runOnUiThread(() -> {

                        Log.e("face","初始化失败 = " + errCode + " " + errMsg);

                        // On failure only errMsg is sent to the page; the error code appears only
                        // in the log.
                        JsBridgeTools.callErrorHandlerResult(dataMap,errMsg);
                });
            }
        });
    }

    /**
     * Draws num distinct head or face actions from the six below in random order by removing each
     * picked entry, so no action repeats; for example num 2 might give [HeadLeft, Eye].
     */
    private List<LivenessTypeEnum> getRandomArray(int num){
        List<LivenessTypeEnum> data = new ArrayList<>();
        data.add(LivenessTypeEnum.Eye);
        data.add(LivenessTypeEnum.Mouth);
        data.add(LivenessTypeEnum.HeadUp);
        data.add(LivenessTypeEnum.HeadDown);
        data.add(LivenessTypeEnum.HeadLeft);
        data.add(LivenessTypeEnum.HeadRight);

        Random random=new Random();

        // num must be between 0 and 6: a negative value fails when creating the array, and at 7
        // the list is empty when nextInt(0) runs, which throws IllegalArgumentException.
        LivenessTypeEnum[] result = new LivenessTypeEnum[num];

        // pick num distinct actions in random order
        for (int i = 0; i < num; i++) {
            int index = random.nextInt(data.size());


            result[i] = data.get(index);
            data.remove(index);
        }

        ArrayList<LivenessTypeEnum> livenessList = new ArrayList<LivenessTypeEnum>();

        Collections.addAll(livenessList, result);

        return livenessList;
    }

    /**
     * Loads the quality thresholds for qualityLevel, copies them and fixed detection settings into
     * the shared FaceConfig, sets a random action list of the requested length, and only then
     * checks permissions and starts the SDK.
     */
    @JSBridgeMethod
    public void openFace(final JBMap dataMap) {

        int level = dataMap.getInt("qualityLevel");
        int random = dataMap.getInt("random");

        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        QualityConfigManager qualityConfigManager = QualityConfigManager.getInstance();
        qualityConfigManager.readQualityFile(ActivityUtils.getTopActivity(),level);
        QualityConfig qualityConfig = qualityConfigManager.getConfig();
        // Returns before any setter runs, so a missing quality file leaves the shared FaceConfig
        // as it was and replies with an error.
        if (qualityConfig == null) {
            JsBridgeTools.callErrorHandlerResult(dataMap,"没有找到配置文件");
            return;
        }
        // 模糊度
        config.setBlurnessValue(qualityConfig.getBlur());
        // 最小光照阈值
        config.setBrightnessValue(qualityConfig.getMinIllum());
        // 最大光照阈值
        config.setBrightnessMaxValue(qualityConfig.getMaxIllum());
        // 左眼遮挡阈值
        config.setOcclusionLeftEyeValue(qualityConfig.getLeftEyeOcclusion());
        // 右眼遮挡阈值
        config.setOcclusionRightEyeValue(qualityConfig.getRightEyeOcclusion());
        // 鼻子遮挡阈值
        config.setOcclusionNoseValue(qualityConfig.getNoseOcclusion());
        // 嘴巴遮挡阈值
        config.setOcclusionMouthValue(qualityConfig.getMouseOcclusion());
        // 左脸颊遮挡阈值
        config.setOcclusionLeftContourValue(qualityConfig.getLeftContourOcclusion());
        // 右脸颊遮挡阈值
        config.setOcclusionRightContourValue(qualityConfig.getRightContourOcclusion());
        // 下颚遮挡阈值
        config.setOcclusionChinValue(qualityConfig.getChinOcclusion());
        // 人脸三个角度（上下、左右、平面）的角度阈值
        config.setHeadPitchValue(qualityConfig.getPitch());
        config.setHeadYawValue(qualityConfig.getYaw());
        config.setHeadRollValue(qualityConfig.getRoll());
        // 人脸最小检测阈值
        config.setMinFaceSize(200);
        // 人脸检测阈值
        config.setNotFaceValue(0.6f);
        // 睁眼阈值
        config.setEyeClosedValue(0.7f);
        config.setCacheImageNum(3);
        // random is the number of liveness actions, passed unchecked to getRandomArray, so values
        // outside 0 to 6 throw here before any permission check.
        List<LivenessTypeEnum> livenessTypeList = getRandomArray(random);
        // 设置是否开启活体随机
        config.setLivenessRandom(false);
        // 检测动作及其顺序
        config.setLivenessTypeList(livenessTypeList);
        config.setSound(true);
        config.setScale(1f);
        config.setCropHeight(640);
        config.setCropWidth(480);
        config.setEnlargeRatio(1.5f);
        config.setSecType(0);
        config.setTimeDetectModule(15000);
        config.setFaceFarRatio(0.4f);
        config.setFaceClosedRatio(1f);

        // The configuration must be stored before startFace initializes the SDK and launches the
        // liveness activity, which runs with these settings.
        FaceSDKManager.getInstance().setFaceConfig(config);


        final String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA"
        };
        // Storage and camera permissions are required; on refusal the empty callbacks send nothing
        // back, though the FaceConfig has already been updated.
        if (PermissionUtils.isGranted(permissions)) {
            startFace(dataMap);
        } else {
            PermissionUtil.builder(ActivityUtils.getTopActivity())
                    .addPermissions(permissions)
                    .addPerName("人脸识别")
                    .execute(new PermissionsInterface() {
                        @Override
                        public void allAgree() {
                            startFace(dataMap);
                        }

                        @Override
                        public void agree(String perName) {

                        }

                        @Override
                        public void refuse(String notAgreePer) {

                        }

                        @Override
                        public void refuse() {

                        }

                        @Override
                        public void refusAndNotPrompt(String perName) {

                        }
                    });

        }
    }


    /**
     * Posts TYPE_CLOSE_FACE with an empty payload through EventBus; the subscriber closes the face
     * screen and the page gets no reply.
     */
    @JSBridgeMethod
    public void closeFace(final JBMap dataMap) {
        EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_CLOSE_FACE, ""));
    }



}
