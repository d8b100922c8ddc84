/*
 * Plain stand-in for the face-liveness SDK's camera screen (not served; the camera is a device). It
 * shows an empty screen; the SDK's check ends in onLivenessCompletion with the face images that it
 * took, each base64 image under its quality score.
 */
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity {
    public enum FaceStatus { OK, Error_Timeout }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    public void onLivenessCompletion(FaceStatus status, String message, HashMap<Float, String> imagesByQuality) {
    }
}
