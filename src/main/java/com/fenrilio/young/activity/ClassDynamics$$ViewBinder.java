/*
 * Binds the ClassDynamics views for ButterKnife. bind looks up each required view by id in source
 * and casts it into the matching target field. It also wires the return and send images to
 * target.onClick. unbind sets the same five fields back to null.
 */
package com.fenrilio.young.activity;

import android.view.View;

import com.fenrilio.young.R;

public class ClassDynamics$$ViewBinder<T extends com.fenrilio.young.activity.ClassDynamics> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_return, "field 'mIvReturn' and method 'onClick'");
    target.mIvReturn = finder.castView(view, R.id.iv_return, "field 'mIvReturn'");
    // A DebouncingOnClickListener filters out rapid repeat clicks before it forwards the view to
    // ClassDynamics.onClick. The same onClick serves both the iv_return id and the iv_send id, and
    // it tells them apart by view id.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          ((com.fenrilio.young.activity.ClassDynamics) target).onClick(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.spinner_user, "field 'mSpinnerUser'");
    target.mSpinnerUser = finder.castView(view, R.id.spinner_user, "field 'mSpinnerUser'");
    view = finder.findRequiredView(source, R.id.iv_send, "field 'mIvSend' and method 'onClick'");
    target.mIvSend = finder.castView(view, R.id.iv_send, "field 'mIvSend'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          ((com.fenrilio.young.activity.ClassDynamics) target).onClick(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.listview, "field 'mListview'");
    target.mListview = finder.castView(view, R.id.listview, "field 'mListview'");
    view = finder.findRequiredView(source, R.id.ll_loading_hints, "field 'mLlLoadingHints'");
    target.mLlLoadingHints = finder.castView(view, R.id.ll_loading_hints, "field 'mLlLoadingHints'");
  }

  /**
   * This releases the same five fields that bind filled, so the activity does not keep views after
   * it unbinds.
   */
  @Override public void unbind(T target) {
    target.mIvReturn = null;
    target.mSpinnerUser = null;
    target.mIvSend = null;
    target.mListview = null;
    target.mLlLoadingHints = null;
  }
}
