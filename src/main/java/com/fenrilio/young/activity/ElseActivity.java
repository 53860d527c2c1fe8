/*
 * Shows a screen with two entries that open the photo screen or the video screen when tapped.
 * onCreate registers the activity with AppManager, builds the shared menu with item 3 selected
 * without animation, sets up the top return bar with the same index, and then binds both entries
 * to onClick, which picks the target screen by view id.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.MenuHelper;
import com.fenrilio.young.tool.TopReturn;

public class ElseActivity extends BaseActivity implements View.OnClickListener {

    private MenuHelper menuHelper;
    private Context ctx;
    private TextView tv_photograph;
    private TextView tv_video;
    private TopReturn topReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_else);

        AppManager.getInstance().addActivity(this);

        menuHelper = new MenuHelper(this);
        menuHelper.initMenu();
        menuHelper.selectMenuNoAnimation(3);

        topReturn = new TopReturn(this,3);
        topReturn.initTopReturn();

        // ctx holds this activity so the Intents built in onClick use it as their context; it is
        // assigned before initView, so it is set before any click can arrive.
        ctx = this;

        initView();

    }

    /*
    初始化控件
    * */
    private void initView() {
        tv_photograph = (TextView) findViewById(R.id.tv_photograph);
        tv_video = (TextView) findViewById(R.id.tv_video);
        tv_video.setOnClickListener(this);
        tv_photograph.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_photograph:
                startActivity(new Intent(ctx, PhotoActivity.class));
                break;
            case R.id.tv_video:
                startActivity(new Intent(ctx, VideoActivity.class));
                break;
        }
    }

}
