/*
 * Copies the view pager from the inflated layout into the activity's field on bind, and sets that
 * field back to null on unbind.
 */
package com.fenrilio.young.activity;

import butterknife.ButterKnife;

import com.fenrilio.young.R;

public class LookTaskPhotoActivity$$ViewBinder<T extends com.fenrilio.young.activity.LookTaskPhotoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.mViewpager = finder.castView(finder.findRequiredView(source, R.id.viewpager, "field 'mViewpager'"), R.id.viewpager, "field 'mViewpager'");
  }

  @Override public void unbind(T target) {
    target.mViewpager = null;
  }
}
