/*
 * Turns the comma-separated picture names in the "pic" extra into full addresses by putting the
 * "url" extra in front of each one, so url "U/" and pic "a.jpg,b.jpg" give "U/a.jpg,U/b.jpg";
 * ProblemPhotoActivity then shows them.
 */
package com.fenrilio.young.activity;

import android.os.Bundle;

/**
 * 班级圈大图：图片地址为url加上pic中逗号分隔的图片名
 */
public class BigPhotoActivity extends ProblemPhotoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("url");
        StringBuilder pic = new StringBuilder();
        for (String name : getIntent().getStringExtra("pic").split(",")) {
            if (pic.length() > 0) {
                pic.append(",");
            }
            pic.append(url).append(name);
        }
        getIntent().putExtra("pic", pic.toString());
        // super.onCreate runs after the extra is rewritten, so the parent class reads the full
        // addresses.
        super.onCreate(savedInstanceState);
    }
}
