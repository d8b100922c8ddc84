/*
 * Configures the statistics service before the base onCreate, then on a background thread marks
 * tracking and the LH policy as not agreed; MainActivity sets authorization once consent is
 * stored.
 */
package com.bellelia.app;

import android.app.Application;

import com.baidu.liantian.ac.LH;
import com.baidu.mobstat.StatService;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        StatService.setDebugOn(false);
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setStartType(true);
        StatService.autoTrace(this);
        super.onCreate();
        new Thread() {
            @Override
            public void run() {
                super.run();
                initBaidu();
                LH.setAgreePolicy(getApplicationContext(), false);
            }
        }.start();
    }
    private void initBaidu(){
        StatService.setAuthorizedState(this, false);
    }

}
