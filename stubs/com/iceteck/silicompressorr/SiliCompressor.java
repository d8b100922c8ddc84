/*
 * Replacement for SiliCompressor's image compression (not served by any registry), written from this
 * project's callers: writes an image as a JPEG of the given quality.
 */
package com.iceteck.silicompressorr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SiliCompressor {

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /** Returns the path of destFile, or null when the image can't be read or written. */
    public String compress(String imagePath, int quality, File destFile) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) return null;
        try (FileOutputStream out = new FileOutputStream(destFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return destFile.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
