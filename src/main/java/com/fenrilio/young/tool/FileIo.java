/*
 * Path checks that return false for a null path instead of throwing.
 */
package com.fenrilio.young.tool;

import java.io.File;

/**
 * 文件检查
 */
public class FileIo {

    /**
     * 文件是否存在
     */
    public static boolean isAllFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 文件大小是否大于size字节
     */
    public static boolean isSizeNoNull(String path, int size) {
        // The comparison is strict, so a size of 0 still rejects an existing empty file.
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.length() > size;
    }

}
