/*
 * Plain stand-in for the ShareSDK share and sign-in service (not served): the platform's name.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
