/*
 * Shows one of three fixed images, chosen by the position extra, and closes when either the image
 * or the surrounding layout is tapped.
 */
package com.fenrilio.young.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;

public class DialogPhotoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_photo;
    private RelativeLayout rl_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_dialog_photo);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_photo.setOnClickListener(this);
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rl_all.setOnClickListener(this);

        // A missing extra defaults to 0 and shows the first image. Any value other than 0, 1 or 2
        // sets no image, leaving whatever the layout provides.
        int Position = getIntent().getIntExtra("position", 0);
        if (Position == 0) {
            iv_photo.setImageResource(R.drawable.zndzxsz);
        } else if (Position == 1) {
            iv_photo.setImageResource(R.drawable.xskqk);
        } else if (Position == 2) {
            iv_photo.setImageResource(R.drawable.jsk);

        }
    }

    @Override
    public void onClick(View v) {
        // Both ids finish the activity, so a tap on the image or on its background dismisses the
        // screen.
        switch (v.getId()) {
            case R.id.iv_photo:
                finish();
                break;
            case R.id.rl_all:
                finish();
                break;
            default:
                break;
        }
    }
}
