/*
 * Plain stand-in for the share and sign-in service's SDK start (not served): it does nothing.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context) {
    }

    /**
     * The callback is never called here.
     */
    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
