/*
 * Contract for badge implementations: set a count on a component's icon and name the launchers
 * each one supports.
 */
package com.fenrilio.young.impl;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;
import me.leolin.shortcutbadger.ShortcutBadgeException;

public interface Badger {

    /**
     * 具体执行桌面小图标未读信息显示
     */
    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

    /**
     * 获取手机应用软件启动器
     */
    List<String> getSupportLaunchers();

}
