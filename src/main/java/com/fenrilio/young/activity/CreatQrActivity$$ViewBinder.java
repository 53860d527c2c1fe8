/*
 * Assigns CreatQrActivity's ll_all layout to mLlAll by id, and clears that field in unbind. The
 * activity attaches its long-press save dialog to this layout.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.fenrilio.young.R;

public class CreatQrActivity$$ViewBinder<T extends com.fenrilio.young.activity.CreatQrActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_all, "field 'mLlAll'");
    target.mLlAll = finder.castView(view, R.id.ll_all, "field 'mLlAll'");
  }

  @Override
  public void unbind(T target) {
    target.mLlAll = null;
  }
}
