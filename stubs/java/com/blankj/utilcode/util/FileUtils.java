// Stand-in for AndroidUtilCode's FileUtils (only 1.30.x, which needs AndroidX, is served here): only
// the members this app calls, written from its callers.
package com.blankj.utilcode.util;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /** Size in bytes of the file at filePath; -1 when the path is null/blank or is not a file. */
    public static long getFileLength(String filePath) {
        if (filePath == null || filePath.trim().isEmpty()) {
            return -1;
        }
        File file = new File(filePath);
        return file.isFile() ? file.length() : -1;
    }
}
