/*
 * Plain stand-in for SiliCompressor's VideoCompress (not served; transcoding would outgrow its
 * callers): writes the source video unchanged to the destination on its own thread and reports
 * onStart, onProgress, then onSuccess, or onFail when the source can't be read, on the main thread.
 */
package com.iceteck.silicompressorr;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        compress(srcPath, destPath, listener);
    }

    public static void compressVideoMedium(String srcPath, String destPath, CompressListener listener) {
        compress(srcPath, destPath, listener);
    }

    public static void compressVideoHigh(String srcPath, String destPath, CompressListener listener) {
        compress(srcPath, destPath, listener);
    }

    /**
     * Low, medium and high all copy the same bytes here, where VideoCompress transcodes at three
     * quality levels; onProgress also comes only once, at 100.
     */
    private static void compress(String srcPath, String destPath, CompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            boolean done;
            try {
                done = FileIOUtils.writeFileFromIS(destPath, new FileInputStream(srcPath));
            } catch (FileNotFoundException e) {
                done = false;
            }
            boolean success = done;
            main.post(() -> {
                if (success) {
                    listener.onProgress(100f);
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            });
        }).start();
    }
}
