/*
 * Hosts the app's single WebView screen, a native shell around a remote mobile site that talks to
 * native code through a JS bridge. Setup runs only once the stored privacy flag is true, either at
 * start or when a TYPE_PRIVACY event arrives on EventBus, and always in the order bridge config,
 * module load, then WebView configuration. Native pickers report back through onActivityResult to
 * statically registered listeners. Connectivity and load errors swap the page for a bundled 404
 * asset, and the back key walks WebView history before a double-press exit.
 */
package com.bellelia.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.apkfuns.jsbridge.JsBridge;
import com.apkfuns.jsbridge.JsBridgeConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.liantian.ac.LH;
import com.baidu.mobstat.StatService;
import com.blankj.utilcode.util.SPUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.mob.MobSDK;
import com.bellelia.app.jsmodule.JsBridgeModule;
import com.bellelia.app.jsmodule.JsBridgeTools;
import com.bellelia.app.jsmodule.JsRegisterMethodUtils;
import com.bellelia.app.utils.FileUtil;
import com.bellelia.app.utils.KuangUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity {

    private WebView webView;
    private String url;
    /**
     * Time of the last unconfirmed back press in milliseconds; starting at 0 makes the first press
     * always show the exit hint.
     */
    private Long firstPressedTime = 0l;
    private JsBridge jsBridge;
    /**
     * The three listeners are static, so they are shared by every instance and results go to
     * whichever one was set last; each may be null, and every call site checks for that.
     */
    private static MainActivity.onMediaListener mMediaListener;
    private static MainActivity.onCameraListener mCameraListener;
    private static MainActivity.onFileListener mFileListener;

    public static void setMediaListener(MainActivity.onMediaListener mediaListener) {
        mMediaListener = mediaListener;
    }

    public static void setCameraListener(MainActivity.onCameraListener cameraListener) {
        mCameraListener = cameraListener;
    }

    public static void setFileListener(MainActivity.onFileListener fileListener) {
        mFileListener = fileListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .navigationBarEnable(false)
                .init();
        // Registered before the consent check so that a TYPE_PRIVACY message can still be received
        // when the dialog path is taken.
        initEventBus();
        // Home address: loaded after the splash page, used when a load-url event carries an empty
        // message, and its host decides which load errors show the offline page.
        url = "https://trade.example/memberMobile";
        // Without the stored consent flag only the non-cancelable dialog is shown and webView
        // stays unset until a TYPE_PRIVACY message runs the same setup in onReceiveMsg.
        if(SPUtils.getInstance().getBoolean("privacy")){
            StatService.setAuthorizedState(this, true);
            MobSDK.init(this);
            MobSDK.submitPolicyGrantResult(true, null);
            // Bridge settings must be in place before init calls loadModule, and init must run
            // before settingWebview, which uses the webView and jsBridge it assigns.
            setupJSBridge();
            init();
            settingWebview(url);
            return;
        }
        PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void initEventBus() {
        EventBus.getDefault().register(this);
    }

    private void initThird(){
        StatService.setAuthorizedState(this, true);
        LH.setAgreePolicy(getApplicationContext(), false);
    }

    private void setupJSBridge(){
        // Pages must use the JsBridge protocol name, and kuang_is_ready is the method configured
        // as the load-ready signal.
        JsBridgeConfig.getSetting().setProtocol("JsBridge")
                .registerDefaultModule(JsBridgeTools.class, JsBridgeModule.class)
                .setLoadReadyMethod("kuang_is_ready")
                .debugMode(true);
    }

    private void init() {
        webView = findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);
        jsBridge = JsBridge.loadModule();
    }

    private void settingWebview(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        // Before KITKAT images stay off during the first load and onPageFinished turns them on
        // once the page is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String appCachePath = getFilesDir().getAbsolutePath()+"KUANGCACHE";
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        //设置自定义的UA
        String ua= webView.getSettings().getUserAgentString();
        // The token is appended to the default agent rather than replacing it, so the stock
        // WebView identifiers stay in the string.
        webView.getSettings().setUserAgentString(ua+" Kuang/"+KuangUtil.kuangVersion);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // The bridge carries page calls through JavaScript prompt(); messages it
                // recognizes are answered here, and the rest fall through to the stock prompt
                // dialog.
                if (jsBridge.callJsPrompt(message, result)) {
                    return true;
                } else {
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("JsBridgeDebug", consoleMessage.message());
                // Returning true marks console output as handled, so it only reaches logcat under
                // the JsBridgeDebug tag.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Runs on every progress update above 25, so the user agent, the method
                // registration and the ready signal can repeat several times per page load.
                if (progress > 25) {
                    UserAgentUtil.setUserAgent(MainActivity.this, webView);
                    JsRegisterMethodUtils.registerKuang(jsBridge, view);
                    JsBridgeTools.isReady();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling rejects any page with a certificate error, so such loads fail rather
                // than proceed.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any non-http(s) scheme goes to the system as a VIEW intent; if no app takes it
                // the exception is logged and true still stops the WebView from loading it.
                if(url!=null && !url.startsWith("http://") && !url.startsWith("https://")){
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    }catch (Exception ex){
                        Log.i("web", "shouldOverrideUrlLoading Exception:"+ex);
                        return true;
                    }
                }
                // For web links, false lets the WebView load normally; with no connection the
                // offline page is shown instead and true cancels the original navigation.
                boolean isConnected = checkInternetConnection(MainActivity.this);
                Log.e("Connect", "isConnected=" + isConnected + "url ===" + url);
                if(isConnected){
                    return false;
                }else {
                    loadOfflineHtml(view);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                view.setBackgroundColor(Color.WHITE);
                //延时1秒后再次通知H5 kuang_is_ready
                new Handler().postDelayed(JsBridgeTools::isReady,1000);
            }

            // Only API 23 and above deliver this overload, so earlier versions get no offline
            // fallback from load errors.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("Connect", "request==" + request.getUrl() + "error=" + error.getErrorCode());
                try{
                    // Here url is the activity's home address: only failures on the same host swap
                    // in the offline page, so a broken resource from another host leaves the page
                    // alone. A null host throws and is caught and logged.
                    Uri curUri = Uri.parse(url);
                    if( request.getUrl().getHost().equals(curUri.getHost()) ){
                        loadOfflineHtml(view);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Splash page whose background image resolves against the asset base URL below; its script
        // redirects to the target after 1 ms.
        String loadhtml = "<html><body style='background-image: url(img/loading_jingji.png); background-position:center; background-repeat:no-repeat; background-size:100% 100%; -moz-background-size:100% 100%;'><script>setTimeout('window.location.href=\""+url+"\"',1); </script></html>";
        webView.loadDataWithBaseURL("file:///android_asset/",loadhtml,"text/html","utf-8",null);
    }
    private void loadOfflineHtml(WebView view) {
        // Besides loading the bundled 404 page, marks the network unavailable, which page scripts
        // see through navigator.onLine.
        view.loadUrl("file:///android_asset/404/404.html");
        view.setNetworkAvailable(false);

    }
    private static boolean checkInternetConnection (Context context) {
        try {
            // On API 23+ any capabilities object for the active network counts as connected; with
            // no active network the lookup yields null and the result is false. Any exception also
            // gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network network = cm.getActiveNetwork();
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                if(capabilities!=null) return true;
            } else {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                return (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo()
                        .isConnected());
            }
        } catch (Exception ignored) {
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so listeners hear only of successful results, and
        // always with a null map.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                // Camera results arrive as a string list under CAMERA_PATH; a missing intent still
                // notifies the listener, with a null list.
                case 101:   // 相机选择
                    ArrayList<String> cameraPathList = null;
                    if (data != null) {
                        cameraPathList = data.getStringArrayListExtra("CAMERA_PATH");
                    }
                    if(mCameraListener != null){
                        mCameraListener.OnCameraListener(null,cameraPathList);
                    }
                    break;
                case PictureConfig.CHOOSE_REQUEST:   // 相册选择
                    // Each item's paths, crop and compression state are logged before the whole
                    // list goes to the media listener.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList) {
                        Log.i("kuang", "是否压缩:" + media.isCompressed());
                        Log.i("kuang", "压缩:" + media.getCompressPath());
                        Log.i("kuang", "原图:" + media.getPath());
                        Log.i("kuang", "绝对路径:" + media.getRealPath());
                        Log.i("kuang", "是否裁剪:" + media.isCut());
                        Log.i("kuang", "裁剪:" + media.getCutPath());
                        Log.i("kuang", "是否开启原图:" + media.isOriginal());
                        Log.i("kuang", "原图路径:" + media.getOriginalPath());
                        Log.i("kuang", "Android Q 特有Path:" + media.getAndroidQToPath());
                        Log.i("kuang", "宽高: " + media.getWidth() + "x" + media.getHeight());
                        Log.i("kuang", "Size: " + media.getSize());
                    }
                    if(mMediaListener != null){
                        mMediaListener.OnMediaListener(null,selectList);
                    }
                    break;
                case 1009:   // 文件选择
                    if(data != null)
                    {
                        String TAG = "File Path: ";
                        Log.w("File Uri: ", data.getData().toString());
                        // Get the File path from the Uri
                        String path = FileUtil.getFileAbsolutePath(this, data.getData());
                        Log.w(TAG, path);
                        if(mFileListener != null){
                            mFileListener.OnFileListener(path);
                        }
                    }
                    break;
            }
        }
    }

    @Subscribe
    public void onReceiveMsg(EventMessage message){
        if(message != null){
            // An empty message reloads the home address; otherwise the message text is the address
            // to load.
            if(EventMessage.TYPE_LOAD_URL == message.getType()){
                webView.loadUrl(TextUtils.isEmpty(message.getMessage()) ? url : message.getMessage());
            }else if(EventMessage.TYPE_FACE_IMAGE == message.getType()){
                // Face-capture results reuse the file listener, whose single string argument
                // carries the message text.
                if(mFileListener != null){
                    mFileListener.OnFileListener(message.getMessage());
                }
            } else if(EventMessage.TYPE_PRIVACY == message.getType()){
                // Same sequence as the consented branch of onCreate, run when consent is reported
                // through this event.
                StatService.setAuthorizedState(this, true);
                MobSDK.init(this);
                MobSDK.submitPolicyGrantResult(true, null);
                setupJSBridge();
                init();
                settingWebview(url);
            }
        }
    }

    private void closeWebview(){
        long secondPressedTime = System.currentTimeMillis();
        // Two presses within 2000 ms exit: a press at 10000 after one at 8500 (gap 1500) finishes
        // the activity, while one at 10500 (gap 2000) shows the hint again and restarts the
        // window.
        if (secondPressedTime - firstPressedTime < 2000) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            firstPressedTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView's history first; only at its start does the double-press
        // exit apply.
        if(webView.canGoBack()){
            webView.goBack();
        }else {
            closeWebview();
        }
    }

    @Override
    protected void onDestroy() {
        // jsBridge is null when setup never ran, hence the check; the EventBus registration from
        // onCreate is always undone here.
        if (jsBridge != null) jsBridge.release();
        EventBus.getDefault().unregister(this);
        FaceSDKManager.getInstance().release();
        super.onDestroy();
    }

    /**
     * 图片 接口回调
     */
    public interface onMediaListener {
        void OnMediaListener(Map cbMap, List<LocalMedia> selectList);
    }
    /**
     * 相机 接口回调
     */
    public interface onCameraListener {
        void OnCameraListener(Map cbMap, List<String> selectList);
    }
    /**
     * 文件 接口回调
     */
    public interface onFileListener {
        void OnFileListener(String file);
    }

}
