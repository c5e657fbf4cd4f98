// Stand-in for AndroidUtilCode's ImageUtils (only 1.30.x, which needs AndroidX, is served here):
// only the members this app calls, written from its callers.
package com.blankj.utilcode.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Writes src to filePath (parent folders created) at full quality in the given format.
     * recycle: the bitmap is recycled afterwards. Returns whether the file was written.
     */
    public static boolean save(Bitmap src, String filePath, Bitmap.CompressFormat format, boolean recycle) {
        if (src == null || src.isRecycled() || filePath == null || filePath.isEmpty()) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        boolean ok;
        try (OutputStream os = new FileOutputStream(file)) {
            ok = src.compress(format, 100, os);
        } catch (IOException e) {
            ok = false;
        }
        if (recycle && !src.isRecycled()) {
            src.recycle();
        }
        return ok;
    }
}
