/*
 * Shows one checkbox bound to the AUTO_LOGIN flag in the userInfo preferences, which MainActivity
 * checks before logging in automatically.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;

/**
 * 自动登录设置：保存在userInfo的AUTO_LOGIN中，登录页据此决定是否自动登录
 */
public class AutomaticLogonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automatic_logon);
        AppManager.getInstance().addActivity(this);
        final SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        CheckBox cb_automatic_logon = (CheckBox) findViewById(R.id.cb_automatic_logon);
        // A missing flag counts as on, the same default MainActivity uses, so the box starts
        // checked when nothing has been saved.
        cb_automatic_logon.setChecked(sp.getBoolean("AUTO_LOGIN", true));
        cb_automatic_logon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written at once with commit, so there is no save step and leaving
                // through the return button keeps the choice.
                sp.edit().putBoolean("AUTO_LOGIN", isChecked).commit();
            }
        });
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
