/*
 * Small static helpers used around the app: loading a file as base64 or as a bitmap, looking up
 * the time zone, converting pixels to dp, checking whether certain third-party apps are installed,
 * and converting JSON text to nested maps. The install check maps a fixed type key to a package
 * name and scans the full installed-package list through isAvailable. getDiskBitmap is what
 * UploadUtil.uploadFile uses to decide whether a file is sent as a JPEG image or as raw bytes.
 */
package com.bellelia.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * 将文件转成base64 字符串
     *
     * @param path 文件路径
     */
    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        // The buffer is sized from file.length() and filled by a single read call. It is then
        // encoded with Base64.DEFAULT, which wraps the output with line breaks.
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    public static String getTimeZone() {
        Calendar cal = Calendar.getInstance();
        TimeZone zone = cal.getTimeZone();
        // Returns the zone ID, such as "Europe/Berlin", rather than an offset.
        return zone.getID();
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Divides by the screen density and adds 0.5 before truncating, which rounds to the
        // nearest dp; for example, 30 px at density 2.0 gives 15, and 31 px gives 16.
        return (int) (pxValue / scale + 0.5f);
    }

    public static Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            // The result stays null when the file is absent, when BitmapFactory cannot decode it,
            // or when an exception is caught and logged.
            if (FileUtils.isFileExists(file)) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return bitmap;
    }

    /**
     * A type key that matches none of the three branches returns false without querying the
     * package manager.
     */
    public static boolean checkThirdInstalled(String type) {
        boolean flag = false;
        if (type.equals("wechat")) {
            flag = isWechatInstalled(ActivityUtils.getTopActivity());
        } else if (type.equals("qq")) {
            flag = isQQClientInstalled(ActivityUtils.getTopActivity());
        } else if (type.equals("sinaWeibo")) {
            flag = isWeiboInstalled(ActivityUtils.getTopActivity());
        }
        return flag;
    }

    /**
     * 判断是否安装微博
     * @param context 上下文
     * @return boolean 是否安装
     */
    public static boolean isWeiboInstalled(Context context) {
        return isAvailable(context,"com.sina.weibo");
    }

    /**
     * 查看是否安装微信
     * @param context 上下文
     * @return boolean 是否安装
     */
    public static boolean isWechatInstalled(Context context) {
        return isAvailable(context,"com.tencent.mm");
    }

    /**
     * 查看是否安装QQ
     * @param context 上下文
     * @return boolean 是否安装
     */
    public static boolean isQQClientInstalled(Context context) {
        return isAvailable(context,"com.tencent.mobileqq");
    }

    /**
     * 根据包名检查app是否安装
     * @param context 上下文
     * @param packageName 包名
     */
    private static boolean isAvailable(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();
        // Collects the name of every installed package and then looks for an exact match; a null
        // list counts as not installed.
        List<PackageInfo> infos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();

        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                PackageInfo info = infos.get(i);
                packageNames.add(info.packageName);
            }
        }
        return packageNames.contains(packageName);
    }


    /**
     * Converts JSON text to nested maps. Arrays become maps keyed by index strings "0", "1" and so
     * on, objects keep their keys, nested arrays or objects recurse, and all other values become
     * strings. For example, [{"a":1},2] gives {"0":{"a":"1"},"1":"2"}. Text that does not start
     * with [ or { yields an empty map, and a parse error yields null.
     */
    static Map<String, Object> jsonToMap(String jsonStr) {
        jsonStr = jsonStr.trim();
        Map<String, Object> map = new HashMap<>();
        try {
            if (jsonStr.charAt(0) == '[') {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object value = jsonArray.get(i);
                    if (value instanceof JSONArray || value instanceof JSONObject)
                        map.put("" + i, jsonToMap(value.toString().trim()));
                    else
                        map.put("" + i, jsonArray.getString(i));
                }
            } else if (jsonStr.charAt(0) == '{') {
                JSONObject object = new JSONObject(jsonStr);
                for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                    String s = it.next();

                    Object value = object.get(s);
                    if (value instanceof JSONArray || value instanceof JSONObject)
                        map.put(s, jsonToMap(value.toString().trim()));
                    else
                        map.put(s, value.toString().trim());

                }
            } else {
                Log.e("异常", "json2Map: 字符串格式错误");
            }
        } catch (JSONException e) {
            Log.e("异常", "json2Map: ", e);
            map = null;
        }
        return map;
    }

}
