/*
 * Routes two picker buttons to a TakePhoto instance: gallery multi-select capped at LIMIT images,
 * or camera capture into a timestamped JPEG under the temp folder of external storage. The
 * rootView passed to of is not used.
 */
package com.fenrilio.young.activity;

import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.fenrilio.young.R;
import com.jph.takephoto.app.TakePhoto;

import java.io.File;

/**
 * 选择图片：从相册多选（最多3张）或拍照
 */
public class ProblemHelper {

    private static final int LIMIT = 3;

    private ProblemHelper() {
    }

    public static ProblemHelper of(View rootView) {
        return new ProblemHelper();
    }

    public void onClick(View view, TakePhoto takePhoto) {
        switch (view.getId()) {
            case R.id.btnPickBySelect:
                takePhoto.onPickMultiple(LIMIT);
                break;
            case R.id.btnPickByTake:
                // The file name is the current time in milliseconds, for example "<millis>.jpg".
                File file = new File(Environment.getExternalStorageDirectory(),
                        "/temp/" + System.currentTimeMillis() + ".jpg");
                // The temp folder is created when it is missing, before the camera writes to it.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                takePhoto.onPickFromCapture(Uri.fromFile(file));
                break;
            default:
                break;
        }
    }
}
