/*
 * Picks photos for a problem report through the TakePhoto library's base activity. onCreate
 * inflates the layout and wraps it in ProblemHelper. On first creation it clicks the gallery or
 * camera button itself, depending on the intent extras. onClick passes button clicks and the
 * TakePhoto instance to ProblemHelper. A successful pick starts AddProblemActivity with the images
 * plus the contact, model and cont strings this activity received, and the back key starts it with
 * those strings only. Both paths finish this activity.
 */
package com.fenrilio.young.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.fenrilio.young.R;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.util.ArrayList;

public class ProblemSelectPic extends TakePhotoActivity {

    /**
     * Built from the inflated content view. onClick delegates to it together with the TakePhoto
     * instance.
     */
    private ProblemHelper customHelper;
    /**
     * Along with model and cont, this is taken from the incoming intent and passed unchanged to
     * AddProblemActivity on both exit paths.
     */
    private String contact;
    private String model;
    private String cont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this).inflate(R.layout.common_layout_problem, null);
        setContentView(contentView);
        // The helper is given the same view passed to setContentView, so it works with the views
        // that are actually on screen.
        customHelper = ProblemHelper.of(contentView);
        Button btn1 = (Button) findViewById(R.id.btnPickBySelect);
        Button btn2 = (Button) findViewById(R.id.btnPickByTake);
        String takephoto = this.getIntent().getStringExtra("takephoto");
        String photoselect = this.getIntent().getStringExtra("photoselect");
        contact = this.getIntent().getStringExtra("contact");
        model = this.getIntent().getStringExtra("model");
        cont = this.getIntent().getStringExtra("cont");
        // On first creation, a non-empty "photoselect" extra starts picking from the gallery. Otherwise a non-empty
        // "takephoto" extra starts the camera. If both are set, gallery wins.
        if (savedInstanceState == null && photoselect!=null && !photoselect.equals("")) {
            // The check on savedInstanceState means the picker is launched automatically only
            // once, not again when the activity is recreated.
            btn1.performClick();
        } else if (savedInstanceState == null && takephoto!=null && !takephoto.equals("")) {
            btn2.performClick();
        }
    }

    public void onClick(View view) {
        // getTakePhoto comes from TakePhotoActivity and supplies the instance that actually starts
        // the gallery or camera.
        customHelper.onClick(view, getTakePhoto());
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        // super runs first, then the picked images are passed on to the next screen.
        super.takeSuccess(result);
        ArrayList<TImage> images = result.getImages();
        showImg(images);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是按下的返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // 跳转
            Intent intent = new Intent(ProblemSelectPic.this, AddProblemActivity.class);
            intent.putExtra("contact", contact);
            intent.putExtra("model", model);
            intent.putExtra("cont", cont);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    private void showImg(ArrayList<TImage> images) {
        Intent intent = new Intent(ProblemSelectPic.this, AddProblemActivity.class);
        // The ArrayList goes through putExtra's Serializable overload, together with the three
        // form strings.
        intent.putExtra("images", images);
        intent.putExtra("contact", contact);
        intent.putExtra("model", model);
        intent.putExtra("cont", cont);
        startActivity(intent);
        finish();
    }

}
