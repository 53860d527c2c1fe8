/*
 * Displays a survey's title, participant count and result text, passed in as the intent extras
 * "title", "num" and "content"; the back image just closes the screen.
 */
package com.fenrilio.young.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrilio.young.R;

/**
 * 调查结果：显示问卷标题、参与人数和提交后服务器返回的结果内容
 */
public class DcResult extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dc_result);
        AppManager.getInstance().addActivity(this);
        // A missing extra gives null, and a TextView shows null text as empty.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_num)).setText(intent.getStringExtra("num"));
        ((TextView) findViewById(R.id.tv_content)).setText(intent.getStringExtra("content"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
