/*
 * Lets the user choose which edition of the school center page is used, stored as the Edition
 * string in the private "SharedPreferences" file. The radio group is preset from the saved value,
 * and each change is written straight back, so no save step is needed.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.BaseActivity;

/**
 * 页面设置：学校中心页面使用幼儿园版或中学版（SharedPreferences中的Edition）
 */
public class PageSetingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_seting);
        AppManager.getInstance().addActivity(this);
        final SharedPreferences sp = getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
        RadioGroup rg_edition = (RadioGroup) findViewById(R.id.rg_edition);
        // Only the exact string "MIDDlE" selects the middle option; a missing (null) value or any
        // other value falls back to the young option.
        rg_edition.check("MIDDlE".equals(sp.getString("Edition", null)) ? R.id.rb_middle : R.id.rb_young);
        rg_edition.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // commit() writes synchronously; the spelling stored here must match the
                // comparison above, or the next visit shows the young option again.
                sp.edit().putString("Edition", checkedId == R.id.rb_middle ? "MIDDlE" : "YOUNG").commit();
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
