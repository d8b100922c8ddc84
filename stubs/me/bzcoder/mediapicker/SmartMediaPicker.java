/*
 * Plain stand-in for the me.bzcoder.mediapicker camera library (not served; a camera is a device):
 * show() starts the system camera for request 101 on the activity; the real library's camera hands
 * back the shot's path in the result's "CAMERA_PATH" list.
 */
package me.bzcoder.mediapicker;

import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import me.bzcoder.mediapicker.config.MediaPickerEnum;

public class SmartMediaPicker {
    private final FragmentActivity activity;
    private int maxVideoLength;

    private SmartMediaPicker(FragmentActivity activity) {
        this.activity = activity;
    }

    public static SmartMediaPicker builder(FragmentActivity activity) {
        return new SmartMediaPicker(activity);
    }

    public SmartMediaPicker withMaxVideoLength(int millis) {
        maxVideoLength = millis;
        return this;
    }

    public SmartMediaPicker withMaxVideoSize(int megabytes) {
        return this;
    }

    public SmartMediaPicker withMaxHeight(int height) {
        return this;
    }

    public SmartMediaPicker withMaxWidth(int width) {
        return this;
    }

    public SmartMediaPicker withMaxImageSize(int megabytes) {
        return this;
    }

    /**
     * The type is ignored, so PHOTO_PICKER still opens the camera, unlike the real library, which
     * opens its photo picker.
     */
    public SmartMediaPicker withMediaPickerType(MediaPickerEnum type) {
        return this;
    }

    public SmartMediaPicker build() {
        return this;
    }

    public void show() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxVideoLength / 1000);
        activity.startActivityForResult(intent, 101);
    }
}
