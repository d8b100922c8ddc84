/*
 * Turns an image source into a local file Uri for a listener. http addresses are downloaded on a
 * new thread with OkDownload, while file: Uris and plain paths are handed back at once. The URL,
 * flags and listener live in instance fields that downloadImg sets and the background runnable
 * reads, so one instance serves one request at a time. saveFile separately writes a Bitmap as a
 * JPEG and reports its Uri together with the bitmap.
 */
package com.bellelia.app.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DownloadImageUtil {
    private onListener mListener;
    private String filePath;
    private boolean isGetBitmap;
    private boolean timestamp;

    /**
     * Reads filePath when the thread runs, not when the thread was started.
     */
    private Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            downloadFile(filePath);
        }
    };

    public void setListener(onListener listener) {
        mListener = listener;
    }

    public void downloadImg(String url, boolean isGetBitmap, boolean timestamp, onListener listener) {
        filePath = url;
        this.isGetBitmap = isGetBitmap;
        this.timestamp = timestamp;
        setListener(listener);
        // https addresses also match this prefix. In this branch the listener is called later on
        // the UI thread; the other two branches call it at once on the caller's thread, with a
        // null bitmap.
        if (url.startsWith("http")) {
            new Thread(saveFileRunnable).start();
        } else if (url.startsWith("file")) {
            if (mListener != null) {
                mListener.OnListener(Uri.parse(url), null);
            }
        } else {
            File file = new File(url);
            if (mListener != null) {
                mListener.OnListener(Uri.fromFile(file), null);
            }
        }
    }

    private void downloadFile(String url) {
        // A random UUID plus the current millisecond count, e.g. <uuid>1234.jpg, is used only when
        // timestamp is true; otherwise null leaves the file name to OkDownload.
        String name = UUID.randomUUID().toString() + System.currentTimeMillis() + ".jpg";
        // The URL serves as both the download address and the task tag.
        OkDownload.request(url, OkGo.<File>get(url))
                .fileName(timestamp ? name : null)
                .save()
                .register(new DownloadListener(url) {
                    @Override
                    public void onStart(Progress progress) {

                    }

                    @Override
                    public void onProgress(Progress progress) {

                    }

                    @Override
                    public void onError(Progress progress) {
                        progress.exception.printStackTrace();
                        Log.d("onError: ", String.valueOf(progress));
                        // Failure is reported as a null Uri and a null bitmap on the UI thread.
                        if (mListener != null) {
                            ViewUtils.runOnUiThread(() -> {
                                mListener.OnListener(null, null);
                            });

                        }
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        Log.d("路径", file.getPath());
                        if (mListener != null) {
                            ViewUtils.runOnUiThread(() -> {
                                // A media scanner broadcast for the new file goes out before the
                                // listener is told, so galleries can index it; a top activity is
                                // needed to send it from.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(file));
                                ActivityUtils.getTopActivity().sendBroadcast(intent);
                                mListener.OnListener(Uri.fromFile(file), null);
                            });
                        }
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                })
                .restart();

    }

    public void saveFile(Bitmap bm) throws IOException {
        String fileName = UUID.randomUUID().toString() + ".jpg";
        String targetPath = PathUtils.getExternalDownloadsPath() + "/" + fileName;
        File file = new File(targetPath);
        // try-with-resources closes the stream. An IOException from opening or writing propagates,
        // and the listener is not called.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            // Quality 100 is the highest JPEG quality; the file goes to the external Downloads
            // directory under a random name.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        }
        Uri uri = Uri.fromFile(file);
        if (mListener != null) {
            ViewUtils.runOnUiThread(() -> {
                mListener.OnListener(uri, bm);
            });
        }
    }

    public interface onListener {
        void OnListener(Uri uri, Bitmap bitmap);
    }

}
