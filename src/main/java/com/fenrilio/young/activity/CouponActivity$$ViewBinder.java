/*
 * Binds CouponActivity's back image, list and loading layout to its fields by view id, and routes
 * a click on the back image to the activity's onClick. unbind clears the same three fields.
 * findRequiredView is used for each id, so the layout must already be set and must contain all
 * three views before bind runs.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenrilio.young.R;

public class CouponActivity$$ViewBinder<T extends com.fenrilio.young.activity.CouponActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onClick'");
    target.mIvBack = finder.castView(view, R.id.iv_back, "field 'mIvBack'");
    // The debouncing listener filters out rapid repeated clicks before calling the activity's
    // onClick, so a quick double tap does not finish the screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.listview, "field 'mListview'");
    target.mListview = finder.castView(view, R.id.listview, "field 'mListview'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'mLlLoading'");
    target.mLlLoading = finder.castView(view, R.id.ll_loading, "field 'mLlLoading'");
  }

  @Override
  public void unbind(T target) {
    // Drops the activity's references to the views; the click listener set in bind stays attached
    // to the back image.
    target.mIvBack = null;
    target.mListview = null;
    target.mLlLoading = null;
  }
}
