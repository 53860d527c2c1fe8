/*
 * Binds the training list screen's views. It looks up the back image, the list view and the
 * loading panel by id in the source, casts each one and stores it in the activity's fields. Clicks
 * on the back image go through a debouncing listener to target.onClick(). unbind only clears the
 * three fields.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenrilio.young.R;

public class TrainIntroductionActivity$$ViewBinder<T extends TrainIntroductionActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onClick'");
        target.mIvBack = finder.castView(view, R.id.iv_back, "field 'mIvBack'");
        // The debouncing listener drops a click that arrives while an earlier one is still being
        // handled, so one tap starts only one navigation.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick();
            }
        });
        target.mListview = finder.castView(finder.findRequiredView(source, R.id.listview, "field 'mListview'"), R.id.listview, "field 'mListview'");
        target.mLlLoading = finder.castView(finder.findRequiredView(source, R.id.ll_loading, "field 'mLlLoading'"), R.id.ll_loading, "field 'mLlLoading'");
    }

    @Override public void unbind(T target) {
        target.mIvBack = null;
        target.mListview = null;
        target.mLlLoading = null;
    }
}
