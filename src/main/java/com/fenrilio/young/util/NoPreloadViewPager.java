/*
 * ViewPager with an overload of setOnPageChangeListener that takes its own listener type and
 * passes it to the base class's single-listener setter, which replaces any listener set before.
 */
package com.fenrilio.young.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 主页面的ViewPager，页面切换监听使用本类的 OnPageChangeListener
 */
public class NoPreloadViewPager extends ViewPager {

    public NoPreloadViewPager(Context context) {
        super(context);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("deprecation")
    public void setOnPageChangeListener(NoPreloadViewPager.OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
    }

    /**
     * Adds no methods; it only narrows the type callers pass.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

}
