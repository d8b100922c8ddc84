/*
 * Liveness check screen built on the superclass's detector: on a successful result it posts the
 * highest-quality image as a TYPE_FACE_IMAGE event and closes, and it also closes when a
 * TYPE_CLOSE_FACE event arrives. It is an EventBus subscriber only between onCreate and onDestroy.
 */
package com.bellelia.app.face;

import android.os.Bundle;

import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.bellelia.app.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

/**
 * 活体检测页面：检测完成后把质量最好的图片通过 EventBus 交给 MainActivity，收到 closeFace 时关闭
 */
public class FaceLivenessExpActivity extends FaceLivenessActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onLivenessCompletion(FaceStatus status, String message, HashMap<Float, String> imagesByQuality) {
        super.onLivenessCompletion(status, message, imagesByQuality);
        // Other statuses, or a null or empty image map, leave the screen open.
        if (status == FaceStatus.OK && imagesByQuality != null && !imagesByQuality.isEmpty()) {
            // Linear scan for the largest key: for {0.6: a, 0.9: b} best ends at 0.9 and b is
            // posted.
            Float best = null;
            for (Float quality : imagesByQuality.keySet()) {
                if (best == null || quality > best) {
                    best = quality;
                }
            }
            EventBus.getDefault().post(new EventMessage(EventMessage.TYPE_FACE_IMAGE, imagesByQuality.get(best)));
            finish();
        }
    }

    @Subscribe
    public void onReceiveMsg(EventMessage message) {
        // Events of any other type are ignored here.
        if (message != null && EventMessage.TYPE_CLOSE_FACE == message.getType()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
