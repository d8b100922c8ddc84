/*
 * Plain stand-in for the ShareSDK share and sign-in service (not served): one Platform per name.
 */
package cn.sharesdk.framework;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static final List<String> NAMES = Arrays.asList(SinaWeibo.NAME, Wechat.NAME, WechatMoments.NAME, QQ.NAME);
    private static final HashMap<String, Platform> PLATFORMS = new HashMap<>();
    static final HashMap<String, HashMap<String, Object>> DEV_INFO = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }

    /** 1 to 4 for the known platforms, 0 for any other name. */
    public static int platformNameToId(String name) {
        return NAMES.indexOf(name) + 1;
    }

    public static void setPlatformDevInfo(String name, HashMap<String, Object> devInfo) {
        DEV_INFO.put(name, devInfo);
    }
}
