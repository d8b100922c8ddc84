/*
 * Plain stand-in for a device-security SDK (not served): it does nothing.
 */
package com.baidu.liantian.ac;

import android.content.Context;

public class LH {
    public static void setAgreePolicy(Context context, boolean agree) {
    }
}
