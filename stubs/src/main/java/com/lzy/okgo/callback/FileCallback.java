// Stand-in for the OkGo library (not served): saves the answer body to a file in the download folder
// of external storage, named after the last part of the URL, reporting progress as it goes.
package com.lzy.okgo.callback;

import android.os.Environment;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {

    @Override
    public File convertResponse(InputStream body, Progress progress) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The name comes only from the URL here. OkGo first tries the Content-Disposition header.
        String name = progress.url.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            name = "download_" + System.currentTimeMillis();
        }
        File file = new File(dir, name);
        progress.fileName = name;
        progress.filePath = file.getPath();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = body.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                progress.add(n);
            }
        } finally {
            out.close();
        }
        return file;
    }
}
