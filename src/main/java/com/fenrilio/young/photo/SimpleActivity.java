/*
 * Runs a picture step on top of TakePhotoActivity and hands the result back to
 * ClassReleaseActivity along with the typed text. The starting Intent can trigger the select or
 * the take button at once. Button taps are routed to ProblemHelper with this activity's TakePhoto
 * object. Either a successful result or the back key starts ClassReleaseActivity again and
 * finishes this screen.
 */
package com.fenrilio.young.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.ClassReleaseActivity;
import com.fenrilio.young.activity.ProblemHelper;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TResult;

/**
 * 班级圈发布选择图片，选好后带着图片和已输入的内容回到发布页面
 */
public class SimpleActivity extends TakePhotoActivity {

    private ProblemHelper customHelper;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this).inflate(R.layout.common_layout_problem, null);
        setContentView(contentView);
        customHelper = ProblemHelper.of(contentView);
        // Saved so the draft text survives the round trip. It is sent back on both the success
        // path and the back-key path, and it is null if the caller passed none.
        content = getIntent().getStringExtra("content");
        String photoselect = getIntent().getStringExtra("photoselect");
        String takephoto = getIntent().getStringExtra("takephoto");
        // Any non-empty photoselect value takes priority. takephoto is checked only when
        // photoselect is null or empty, and if neither is set the screen waits for a tap.
        if (photoselect != null && !photoselect.equals("")) {
            findViewById(R.id.btnPickBySelect).performClick();
        } else if (takephoto != null && !takephoto.equals("")) {
            findViewById(R.id.btnPickByTake).performClick();
        }
    }

    public void onClick(View view) {
        customHelper.onClick(view, getTakePhoto());
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        Intent intent = new Intent(SimpleActivity.this, ClassReleaseActivity.class);
        intent.putExtra("images", result.getImages());
        intent.putExtra("content", content);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, because held-key repeats have a repeat count above 0. The
        // draft text goes back without images, and returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(SimpleActivity.this, ClassReleaseActivity.class);
            intent.putExtra("content", content);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
