/*
 * Bridges Uris and local files: picked content is copied into the cache directory to get a plain
 * path, and app files are exposed through the package's FileProvider authority so a viewer or
 * installer can read them. openFileByPath and InstallUtil.installAPK both build their Uris with
 * getUriForFile.
 */
package com.bellelia.app.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.InputStream;

/**
 * 文件选择结果转本地路径，以及用系统应用打开文件
 */
public class FileUtil {

    /**
     * file:// 直接取路径；content:// 复制到应用缓存目录后返回副本路径，失败返回 null
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The last path segment is the name kept when the display-name query fails or returns
        // nothing.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        // getName() keeps only the final component, so a name like a/b.pdf is written as b.pdf
        // straight into the cache directory; String.valueOf turns a null name into the text null.
        File file = new File(context.getCacheDir(), new File(String.valueOf(name)).getName());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // The copy's path is returned only when the write reports success; errors while
            // opening or copying give null.
            return FileIOUtils.writeFileFromIS(file, in) ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 应用内文件经 KuangFileProvider 授权给其它应用的 content:// Uri
     */
    public static Uri getUriForFile(Context context, File file) {
        // The authority is the package name plus .fileprovider and has to match the provider
        // declared for the app, or FileProvider rejects the file.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * 通过 KuangFileProvider 授权，用能查看该类型文件的应用打开
     */
    public static void openFileByPath(Activity activity, String path) {
        File file = new File(path);
        Uri uri = getUriForFile(activity, file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
