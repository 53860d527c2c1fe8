/*
 * Binds SchoolSafeActivity's back icon, list and loading panel to its fields after inflation, and
 * unbind clears the same three fields. The lookups are required, so a layout that lacks any of
 * these ids fails inside bind.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenrilio.young.R;

/**
 * 使用butterknife来控制页面
 */
public class SchoolSafeActivity$$ViewBinder<T extends SchoolSafeActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onClick'");
        target.mIvBack = finder.castView(view, R.id.iv_back, "field 'mIvBack'");
        // A debouncing listener is used so that a fast double tap on the back icon does not run
        // onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick();
            }
        });
        target.mLv = finder.castView(finder.findRequiredView(source, R.id.lv, "field 'mLv'"), R.id.lv, "field 'mLv'");
        target.mLlLoading = finder.castView(finder.findRequiredView(source, R.id.ll_loading, "field 'mLlLoading'"), R.id.ll_loading, "field 'mLlLoading'");
    }

    @Override public void unbind(T target) {
        target.mIvBack = null;
        target.mLv = null;
        target.mLlLoading = null;
}
}
