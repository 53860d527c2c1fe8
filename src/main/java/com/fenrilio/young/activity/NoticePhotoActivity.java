/*
 * Changes the ";" separators in the "pic" extra to "," before ProblemPhotoActivity's onCreate
 * reads it, so "a;b" becomes "a,b".
 */
package com.fenrilio.young.activity;

import android.os.Bundle;

/**
 * 通知/考勤图片大图：图片地址以";"分隔，换成ProblemPhotoActivity读取的","分隔后显示
 */
public class NoticePhotoActivity extends ProblemPhotoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String pic = getIntent().getStringExtra("pic");
        getIntent().putExtra("pic", pic.replace(";", ","));
        super.onCreate(savedInstanceState);
    }
}
