/*
 * Replacement for the OkServer download manager (not served by any registry), written from this
 * project's callers: a download task over the OkGo replacement that saves into the app's downloads
 * folder.
 */
package com.lzy.okserver;

import com.blankj.utilcode.util.PathUtils;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;

public class OkDownload {

    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        // The tag is ignored and a new task is made on every call, whereas OkDownload hands back
        // the task already kept for that tag.
        return new DownloadTask(request);
    }

    public static class DownloadTask {
        private final Request<File, ? extends Request> request;
        private String fileName;
        private DownloadListener listener;

        DownloadTask(Request<File, ? extends Request> request) {
            this.request = request;
        }

        public DownloadTask fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public DownloadTask save() {
            // Nothing is stored here, unlike OkDownload, which writes the task to its database.
            return this;
        }

        public DownloadTask register(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public void restart() {
            request.execute(new FileCallback(PathUtils.getExternalAppDownloadPath(), fileName) {
                @Override
                public void onStart(Request<File, ? extends Request> r) {
                    if (listener != null) listener.onStart(new Progress(0, -1));
                }

                @Override
                public void downloadProgress(Progress progress) {
                    if (listener != null) listener.onProgress(progress);
                }

                @Override
                public void onSuccess(Response<File> response) {
                    long size = response.body().length();
                    if (listener != null) listener.onFinish(response.body(), new Progress(size, size));
                }

                @Override
                public void onError(Response<File> response) {
                    Progress progress = new Progress(0, -1);
                    progress.exception = response.getException();
                    if (listener != null) listener.onError(progress);
                }
            });
        }
    }
}
