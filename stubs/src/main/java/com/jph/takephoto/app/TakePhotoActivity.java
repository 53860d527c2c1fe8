// Stand-in for the TakePhoto library (not served): an activity that picks or takes pictures. Gallery and camera are
// the device's: here they hand back the files listed in TakePhotoActivity.deviceFiles (a run or test
// sets it); the camera gives the first one, and is written to the capture Uri when that is a file.
// Each picture is copied to cache/takephoto as its compressed copy. The outcome arrives on the main
// thread: takeSuccess, takeCancel (no file) or takeFail.
package com.jph.takephoto.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TakePhotoActivity extends Activity implements TakePhoto {
    public static final List<String> deviceFiles = new ArrayList<>();

    public TakePhoto getTakePhoto() {
        return this;
    }

    public void takeSuccess(TResult result) {
    }

    public void takeFail(TResult result, String msg) {
    }

    public void takeCancel() {
    }

    @Override
    public void onPickMultiple(int limit) {
        List<String> files = new ArrayList<>(deviceFiles);
        deliver(files.subList(0, Math.min(limit, files.size())), null);
    }

    @Override
    public void onPickFromGallery() {
        onPickMultiple(1);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        List<String> files = new ArrayList<>(deviceFiles);
        deliver(files.subList(0, Math.min(1, files.size())), outPutUri);
    }

    private void deliver(final List<String> files, final Uri capture) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (files.isEmpty()) {
                    takeCancel();
                    return;
                }
                ArrayList<TImage> images = new ArrayList<>();
                try {
                    File dir = new File(getCacheDir(), "takephoto");
                    dir.mkdirs();
                    for (String path : files) {
                        File source = new File(path);
                        if (capture != null && "file".equals(capture.getScheme())) {
                            File taken = new File(capture.getPath());
                            copy(source, taken);
                            source = taken;
                        }
                        // Only copies the file under a new name. Nothing is resized or re-encoded,
                        // unlike TakePhoto's compression.
                        File compressed = new File(dir, System.currentTimeMillis() + "_" + source.getName());
                        copy(source, compressed);
                        images.add(new TImage(compressed.getPath()));
                    }
                } catch (IOException e) {
                    takeFail(new TResult(images), e.getMessage());
                    return;
                }
                takeSuccess(new TResult(images));
            }
        });
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
