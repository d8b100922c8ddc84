/*
 * Connects ShareSDK platforms to the app. share, wxAuth, login and wxLogout each register this
 * object as the platform's action listener, and the SDK's onComplete, onError and onCancel
 * callbacks turn the outcome into a map for the one listener set through setListener.
 * getShareParams converts a bridge JBMap into the option map that share reads, using the keys
 * target, type, text, images, link, title, wxUserName and wxPath. shareImages bypasses the SDK and
 * opens the system chooser directly. Because the listener is a single field, callbacks from any
 * operation reach whichever listener was set last.
 */
package com.bellelia.app.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.apkfuns.jsbridge.module.JBArray;
import com.apkfuns.jsbridge.module.JBMap;
import com.blankj.utilcode.util.ActivityUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MobShareUtil implements PlatformActionListener {
    /**
     * Stays null until setListener is called; while it is null, the callbacks build their result
     * maps but report nothing.
     */
    private onListener mListener;
    public void setListener(onListener l) {
        mListener = l;
    }

    /**
     * onComplete reports through OnSuccessListener; both onError and onCancel report through
     * OnErrorListener.
     */
    public interface onListener {
        void OnSuccessListener(Map map);

        void OnErrorListener(Map map);
    }


    /**
     * Expects the map built by getShareParams: "target" must name a ShareSDK platform, and "type"
     * must be non-null because isEmpty is called on it.
     */
    public void share(Map map) {
        ArrayList images = (ArrayList) map.get("images");
        String target = (String) map.get("target");
        Platform platform = ShareSDK.getPlatform(target);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setWxUserName((String) map.get("wxUserName"));
        sp.setWxPath((String) map.get("wxPath"));
        sp.setTitle((String) map.get("title"));
        sp.setText((String) map.get("text"));

        // Only the first image is used, and an empty first string is ignored.
        if (images != null && images.size() > 0) {
            String image = images.get(0).toString();
            if (image.length() > 0) {
                sp.setImageUrl(image);
            }
        }

        String shareType = (String) map.get("type");
        // An empty type falls back to "auto"; lowercasing lets "Image" map the same way as
        // "image".
        shareType = shareType.isEmpty() ? "auto" : shareType;
        sp.setShareType(getType(shareType.toLowerCase()));

        sp.setUrl((String) map.get("link"));

        // For "SinaWeibo", the link is appended to the text after a space and the URL is cleared;
        // text "Hi" with link L becomes "Hi L", and with neither set the text becomes a single
        // space.
        if (target.equals("SinaWeibo")) {
            sp.setText(((!TextUtils.isEmpty(sp.getText())) ? sp.getText() : "") + " " + ((!TextUtils.isEmpty(sp.getUrl())) ? sp.getUrl() : ""));
            sp.setUrl("");
        }

        // When the "titleUrl" key is present it wins, even if its value is null; otherwise the
        // link is used.
        if (map.containsKey("titleUrl")) {
            sp.setTitleUrl((String) map.get("titleUrl"));
        } else {
            sp.setTitleUrl((String) map.get("link")); // 网友点击分享内容跳转到原文地址的
        }

        platform.setPlatformActionListener(this); // 设置分享事件回调
        // 执行图文分享
        platform.share(sp);
    }


    /**
     * Looks up the lower-cased type in a fixed table parsed by Utils.jsonToMap, e.g. "link" gives
     * 4 and "images" gives 2. The cast relies on jsonToMap returning string values, and a type
     * missing from the table gives a null lookup that Integer.parseInt rejects.
     */
    private int getType(String shareType) {
        String typeString = " {auto: 0,text: 1,image: 2,images: 2,video: 6,audio: 5,file: 7,app: 4,link: 4,miniprogram: 11}";
        Map shareTypeMap = Utils.jsonToMap(typeString);
        return Integer.parseInt((String) shareTypeMap.get(shareType));
    }



    /**
     * Parses each image string as a Uri and starts the chooser on the top activity. The success
     * map is returned as soon as the chooser is launched, not when the user finishes. "images"
     * must be a non-null list of strings.
     */
    public Map shareImages(Map map) {
        ArrayList images =(ArrayList) map.get("images");
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        Intent intent = new Intent();
        intent.putExtra("Kdescription", (String) map.get("text"));
        intent.setAction("android.intent.action.SEND_MULTIPLE");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (String image : (ArrayList<String>)images) {
            imageUris.add(Uri.parse(image));
        }
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, imageUris);
        // createChooser returns a new intent, so NEW_TASK has to be set again on the wrapper.
        intent = Intent.createChooser(intent, "分享");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.getTopActivity().startActivity(intent);
        Map result = new HashMap();
        result.put("msg", "分享成功");
        return  result;
    }


    /**
     * An existing valid authorization is removed first so that authorize starts fresh; the outcome
     * arrives through onComplete, onError or onCancel.
     */
    public void wxAuth(){
        Platform plat = ShareSDK.getPlatform("Wechat");
        if(plat.isAuthValid()){
            plat.removeAccount(true);
        }
        plat.setPlatformActionListener(this);
        plat.authorize();
    }

    /**
     * Keeps an existing authorization unless isCancelAuthorized is true; the profile requested by
     * showUser(null) is delivered to the listener callbacks.
     */
    public void login(String target , Boolean isCancelAuthorized){
        Platform platform = ShareSDK.getPlatform(target);
        // The existing account is cleared only when isCancelAuthorized is true. A null
        // isCancelAuthorized throws on unboxing.
        if (platform.isAuthValid()&&isCancelAuthorized==true) {
            platform.removeAccount(true);
        }
        platform.SSOSetting(false);
        platform.setPlatformActionListener(this);
        platform.showUser(null);
    }

    /**
     * Works on any platform name passed in and clears its stored authorization; the listener is
     * registered before the final removeAccount call.
     */
    public void wxLogout(String target){
        Platform plat = ShareSDK.getPlatform(target);
        if(plat.isAuthValid()){
            plat.removeAccount(true);
        }
        plat.setPlatformActionListener(this);
        plat.removeAccount(true);
    }

    @Override
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> userInfo) {

        // Every result carries platformID, action and msg. With userInfo, "DATA" holds a JSON
        // string of that info plus "openid"; because putAll runs after the put, an "openid" inside
        // userInfo overrides the stored id. Without userInfo, the token and openid are put
        // directly into the result.
        int platformID = ShareSDK.platformNameToId(plat.getName());
        Map result = new HashMap();
        result.put("platformID", platformID);
        result.put("action", action);
        result.put("msg", "成功");
        if (null != userInfo) {
            Gson gson = new Gson();
            HashMap infoMap = new HashMap();
            infoMap.put("openid", plat.getDb().getUserId());
            infoMap.putAll(userInfo);
            result.put("DATA", gson.toJson(infoMap));
        } else {
            result.put("token", plat.getDb().getToken());
            result.put("openid", plat.getDb().getUserId());
       }
        if (mListener != null) {
            mListener.OnSuccessListener(result);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // The exception text is sent back under "DATA" for the caller to show or log.
        System.out.println("失败" + throwable.toString());
        int platformID = ShareSDK.platformNameToId(platform.getName());
        Map result = new HashMap();
        result.put("platformID", platformID);
        result.put("action", i);
        result.put("msg", "失败");
        result.put("DATA", throwable.toString());
        if (mListener != null) {
            mListener.OnErrorListener(result);
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        System.out.println("取消");
        // A cancel is reported through the error callback like a failure, but without a "DATA"
        // key.
        int platformID = ShareSDK.platformNameToId(platform.getName());
        Map result = new HashMap();
        result.put("platformID", platformID);
        result.put("action", i);
        result.put("msg", "取消");
        if (mListener != null) {
            mListener.OnErrorListener(result);
        }
    }

    /**
     * Same as the three-argument form, with the share type taken from the data.
     */
    public Map getShareParams(JBMap dataMap, String platform) {
        return getShareParams(dataMap, platform, false);
    }
    public Map getShareParams(JBMap dataMap, String platform, boolean isMiniProgram){
        // The bridge payload must contain a nested "data" map.
        JBMap data = dataMap.getJBMap("data");

        // Only when both appId and appSecret are given are they registered as the platform's dev
        // info, and this happens before any share uses them.
        if (data.hasKey("appId")&&data.hasKey("appSecret")) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("AppId", data.get("appId"));
            hashMap.put("AppSecret", data.get("appSecret"));
            ShareSDK.setPlatformDevInfo(platform, hashMap);
        }

        // A missing type becomes an empty string, which share later turns into "auto".
        String shareType = data.hasKey("type")?data.getString("type").toLowerCase():"";

        String text = data.getString("text");
        JBArray shareImages =  data.getJBArray("images");
        ArrayList images = new ArrayList();
        if (shareImages!=null) {
            for (int i=0;i<shareImages.size();i++) {
                images.add((String)shareImages.get(i));
            }
        }
        String link = data.getString("link");
        String title = data.getString("title");
        String wxUserName = data.getString("wxUserName");
        String wxPath = data.getString("wxPath");

        Map option = new HashMap();
        option.put("target", platform);
        // isMiniProgram overrides any given type with "miniprogram".
        option.put("type", (isMiniProgram)?"miniprogram":shareType);
        option.put("text", text);
        // "images" is left out when the list is empty, so share sees null and sets no image.
        if (images.size() > 0) {
            option.put("images", images);
        }
        option.put("link", link);
        option.put("title", title);
        option.put("wxUserName", wxUserName);
        option.put("wxPath", wxPath);
        return option;
    }
}
