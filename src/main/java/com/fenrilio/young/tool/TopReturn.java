/*
 * Wires a screen's back control to one of several destinations, chosen by the menu number given at
 * construction. initTopReturn must run after the layout containing tv_return is set, and it does
 * nothing when that view is absent.
 */
package com.fenrilio.young.tool;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.Dw;
import com.fenrilio.young.activity.MainStartActivity;

/**
 * 顶部返回：0~3 返回主页面的相应菜单，4 返回定位页面，6 关闭当前页面
 */
public class TopReturn {

    private Activity activity;
    private int menuId;

    public TopReturn(Activity activity, int menuId) {
        this.activity = activity;
        this.menuId = menuId;
    }

    public void initTopReturn() {
        View view = activity.findViewById(R.id.tv_return);
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuId == 6) {
                    activity.finish();
                } else if (menuId == 4) {
                    activity.startActivity(new Intent(activity, Dw.class));
                } else {
                    Intent intent = new Intent(activity, MainStartActivity.class);
                    intent.putExtra("EXTRA_CURRENT_MENU_ID", menuId);
                    activity.startActivity(intent);
                }
            }
        });
    }

}
