/*
 * Recursively deletes a file or a directory's contents, and the starting file itself only when
 * asked; cleanCustomCache empties a directory but keeps it.
 */
package com.fenrilio.young.tool;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存文件
 */
public class DataCleanManager {

    /**
     * 删除文件；若为目录则删除其中的所有文件，deleteSelf为true时连同自身一起删除
     */
    public static void deleteFile(Context context, File file, boolean deleteSelf) {
        // A null or missing file is a no-op.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error. Children are deleted with deleteSelf true,
            // so subdirectories go entirely.
            if (files != null) {
                for (File child : files) {
                    deleteFile(context, child, true);
                }
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }

    /**
     * 清除自定义目录下的文件（保留目录）
     */
    public static void cleanCustomCache(String dirPath) {
        deleteFile(null, new File(dirPath), false);
    }

}
