/*
 * Plain stand-in for the ShareSDK share and sign-in service (not served): the platform's name.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
