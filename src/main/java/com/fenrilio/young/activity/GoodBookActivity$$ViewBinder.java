/*
 * Binds GoodBookActivity's view fields to their layout views and sends clicks on the back and
 * coupon images to the activity's onClick. Unbind sets those fields back to null so the activity
 * no longer holds the views.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenrilio.young.R;

public class GoodBookActivity$$ViewBinder<T extends GoodBookActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent, rather than leaving
    // the field null.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onClick'");
    target.mIvBack = finder.castView(view, R.id.iv_back, "field 'mIvBack'");
    // The debouncing listener ignores a click that arrives right after another, so a quick double
    // tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mListview = finder.castView(finder.findRequiredView(source, R.id.listview, "field 'mListview'"), R.id.listview, "field 'mListview'");
    target.mLlLoading = finder.castView(finder.findRequiredView(source, R.id.ll_loading, "field 'mLlLoading'"), R.id.ll_loading, "field 'mLlLoading'");
    view = finder.findRequiredView(source, R.id.iv_coupon, "field 'mIvCoupon' and method 'onClick'");
    target.mIvCoupon = finder.castView(view, R.id.iv_coupon, "field 'mIvCoupon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mIvBack = null;
    target.mListview = null;
    target.mLlLoading = null;
    target.mIvCoupon = null;
  }
}
