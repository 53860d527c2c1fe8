/*
 * Wires the three bottom menu views. Inside MainStartActivity clicks go to its MyOnClickListener
 * for that index. On other screens clicks start MainStartActivity with EXTRA_CURRENT_MENU_ID. When
 * only the service center is allowed, only item 2 gets a listener and every selection lands on the
 * last item. menuID records the latest selection for all screens.
 */
package com.fenrilio.young.tool;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.fenrilio.young.R;
import com.fenrilio.young.activity.MainStartActivity;

/**
 * 底部菜单栏：0 学校中心，1 交流，2 服务中心（大于2的序号选中最后一项）
 */
public class MenuHelper {

    /**
     * 当前选中的菜单序号
     */
    public static int menuID = 0;

    /**
     * The order of these IDs defines the menu indices 0 to 2.
     */
    private static final int[] MENU_IDS = {R.id.ll_menu_0, R.id.ll_menu_1, R.id.ll_menu_2};

    private Activity activity;
    /**
     * Entries stay null when the layout lacks an ID; every use checks for that.
     */
    private View[] menus = new View[MENU_IDS.length];
    private boolean onlyService;

    public MenuHelper(Activity activity) {
        this.activity = activity;
        // cg为0时只能进入服务中心
        onlyService = "0".equals(activity.getSharedPreferences("youke", 0).getString("cg", ""));
        for (int i = 0; i < MENU_IDS.length; i++) {
            menus[i] = activity.findViewById(MENU_IDS[i]);
        }
    }

    /**
     * 初始化菜单点击事件：主页面内切换页面，其他页面打开主页面的相应菜单
     */
    public void initMenu() {
        for (int i = 0; i < menus.length; i++) {
            // Missing views are skipped, and in service-only mode items 0 and 1 get no click
            // handler.
            if (menus[i] == null || (onlyService && i != 2)) {
                continue;
            }
            if (activity instanceof MainStartActivity) {
                menus[i].setOnClickListener(((MainStartActivity) activity).new MyOnClickListener(i));
            } else {
                final int index = i;
                menus[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MainStartActivity.class);
                        intent.putExtra("EXTRA_CURRENT_MENU_ID", index);
                        activity.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * 选中菜单（带动画）
     */
    public void selectMenu(int index) {
        View view = select(index);
        if (view != null) {
            // Scales from 80% to full size about the view's centre, over 200 ms.
            ScaleAnimation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            view.startAnimation(animation);
        }
    }

    /**
     * 选中菜单（无动画）
     */
    public void selectMenuNoAnimation(int index) {
        select(index);
    }

    private View select(int index) {
        // Indices are clamped: a negative index becomes 0, and an index of 3 or more, or any index
        // in service-only mode, becomes 2. For example selectMenu(5) selects item 2.
        if (index < 0) {
            index = 0;
        }
        if (index >= menus.length || onlyService) {
            index = menus.length - 1;
        }
        menuID = index;
        for (int i = 0; i < menus.length; i++) {
            if (menus[i] != null) {
                menus[i].setSelected(i == index);
            }
        }
        // May return null when the view is missing; selectMenu checks for it before animating.
        return menus[index];
    }

}
