/*
 * ButterKnife binder for ProblemPhotoActivity. bind finds the ViewPager and the two counter text
 * views by id and assigns them to the activity's package-private fields, without attaching any
 * click listeners.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.fenrilio.young.R;

public class ProblemPhotoActivity$$ViewBinder<T extends ProblemPhotoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewpager'");
    target.mViewpager = finder.castView(view, R.id.viewpager, "field 'mViewpager'");
    view = finder.findRequiredView(source, R.id.tv_nowcount, "field 'mTvNowcount'");
    target.mTvNowcount = finder.castView(view, R.id.tv_nowcount, "field 'mTvNowcount'");
    view = finder.findRequiredView(source, R.id.tv_totle, "field 'mTvTotle'");
    target.mTvTotle = finder.castView(view, R.id.tv_totle, "field 'mTvTotle'");
  }

  /**
   * Clears the three fields bind assigned, so the activity no longer holds references to these
   * views.
   */
  @Override public void unbind(T target) {
    target.mViewpager = null;
    target.mTvNowcount = null;
    target.mTvTotle = null;
  }
}
