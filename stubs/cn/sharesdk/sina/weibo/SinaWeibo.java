/*
 * Plain stand-in for the ShareSDK share and sign-in service (not served): the platform's name.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
