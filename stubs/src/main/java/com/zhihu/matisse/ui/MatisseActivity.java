// Stand-in for the Matisse library (not served): the picker. The gallery is the device's: here it answers at once
// with the files listed in MatisseActivity.deviceFiles (a run or test sets it) that are of the asked
// media types, up to the maximum count; with none it answers RESULT_CANCELED.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {
    public static final String EXTRA_MIME_TYPES = "extra_mime_types";
    public static final String EXTRA_MAX_SELECTABLE = "extra_max_selectable";
    public static final List<String> deviceFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> types = getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES);
        int max = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        ArrayList<String> picked = new ArrayList<>();
        for (String path : new ArrayList<>(deviceFiles)) {
            for (String type : types) {
                if (picked.size() < max && !picked.contains(path) && MimeType.valueOf(type).checkType(path)) {
                    picked.add(path);
                }
            }
        }
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            // Only the path list is returned here. Matisse also returns content Uris under its own
            // selection extra.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, picked));
        }
        finish();
    }
}
