/*
 * Plain stand-in for the ShareSDK share and sign-in service (not served): the platform's name.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
