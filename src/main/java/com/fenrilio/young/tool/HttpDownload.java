/*
 * Downloads a URL over HttpURLConnection into AppManager.path/subDir/fileName, creating the
 * directory and overwriting any existing file. Returns the file on success, or null on failure.
 */
package com.fenrilio.young.tool;

import com.fenrilio.young.activity.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP下载文件，保存到 AppManager.path 下的子目录
 */
public class HttpDownload {

    /**
     * 下载文件到 AppManager.path/subDir/fileName，失败时返回null
     */
    public File downloadIcon(String subDir, String fileName, String url) {
        File dir = new File(AppManager.path + "/" + subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Waits 5 s to connect and 10 s for each read.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // A non-200 reply returns null before the file is opened, so an existing file of that
            // name is kept; the connection is still closed in finally.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // After an I/O error the partly written file is removed, so callers never get a
            // truncated file.
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
