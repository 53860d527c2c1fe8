/*
 * Shows one image full-screen: Picasso loads the "url" intent extra into the ImageView, and
 * tapping the image closes the activity.
 */
package com.fenrilio.young.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenrilio.young.R;
import com.squareup.picasso.Picasso;

/**
 * 查看大图
 */

public class LookImageActivity extends Activity {
    private ImageView mIv_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookimage);
        mIv_img = (ImageView) findViewById(R.id.iv_img);
        String url= getIntent().getStringExtra("url");
        // Loads asynchronously; the view stays empty until the image arrives.
        Picasso.with(this).load(url).into(mIv_img);
        mIv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
