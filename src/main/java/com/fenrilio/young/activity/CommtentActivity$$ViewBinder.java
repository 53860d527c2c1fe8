/*
 * Binds the views of a CommtentActivity to its fields and routes clicks on three of them to its
 * onClick, using the ButterKnife library. bind looks up ten views by id from the given source,
 * casts each to the type of its target field and stores it, and unbind clears the same ten fields.
 * Both take the same target object, and bind has to run after the activity's layout is set or the
 * lookups fail.
 */
package com.fenrilio.young.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenrilio.young.R;

public class CommtentActivity$$ViewBinder<T extends com.fenrilio.young.activity.CommtentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the description string goes into that
    // error message, so a layout without iv_back fails at bind time rather than later with a null
    // field.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onClick'");
    target.mIvBack = finder.castView(view, R.id.iv_back, "field 'mIvBack'");
    // DebouncingOnClickListener drops a click that arrives before an earlier click from any such
    // listener has been handled. This stops a quick double tap from running onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvName = finder.castView(finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'"), R.id.tv_name, "field 'mTvName'");
    target.mTvNum = finder.castView(finder.findRequiredView(source, R.id.tv_num, "field 'mTvNum'"), R.id.tv_num, "field 'mTvNum'");
    target.mListview = finder.castView(finder.findRequiredView(source, R.id.listview, "field 'mListview'"), R.id.listview, "field 'mListview'");
    target.mLlLoading = finder.castView(finder.findRequiredView(source, R.id.ll_loading, "field 'mLlLoading'"), R.id.ll_loading, "field 'mLlLoading'");
    view = finder.findRequiredView(source, R.id.tv_comm, "field 'mTvComm' and method 'onClick'");
    target.mTvComm = finder.castView(view, R.id.tv_comm, "field 'mTvComm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEtComment = finder.castView(finder.findRequiredView(source, R.id.et_comment, "field 'mEtComment'"), R.id.et_comment, "field 'mEtComment'");
    view = finder.findRequiredView(source, R.id.btn_send_comment, "field 'mBtnSendComment' and method 'onClick'");
    target.mBtnSendComment = finder.castView(view, R.id.btn_send_comment, "field 'mBtnSendComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLlInputComment = finder.castView(finder.findRequiredView(source, R.id.ll_input_comment, "field 'mLlInputComment'"), R.id.ll_input_comment, "field 'mLlInputComment'");
    target.mLlComm = finder.castView(finder.findRequiredView(source, R.id.ll_comm, "field 'mLlComm'"), R.id.ll_comm, "field 'mLlComm'");
  }

  /**
   * Only the field references are nulled here. The click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mIvBack = null;
    target.mTvName = null;
    target.mTvNum = null;
    target.mListview = null;
    target.mLlLoading = null;
    target.mTvComm = null;
    target.mEtComment = null;
    target.mBtnSendComment = null;
    target.mLlInputComment = null;
    target.mLlComm = null;
  }
}
