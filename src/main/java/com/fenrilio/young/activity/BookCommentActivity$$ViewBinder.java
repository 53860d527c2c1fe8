/*
 * Looks up the views of a BookCommentActivity layout by id and assigns them to the activity's
 * fields. It also sends clicks on four of those views to the activity's single onClick method.
 * unbind later clears the same fields.
 */
package com.fenrilio.young.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenrilio.young.R;

/**
 * Typed to BookCommentActivity or a subclass so it can write the activity's package-private view
 * fields directly.
 */
public class BookCommentActivity$$ViewBinder<T extends BookCommentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source, so a layout missing any of
    // these ids stops binding here. The description string only labels that error.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onClick'");
    target.mIvBack = finder.castView(view, R.id.iv_back, "field 'mIvBack'");
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a fast double tap on back or send reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views that get no listener are found and cast in one expression, since nothing else needs
    // the found view.
    target.mTvNum = finder.castView(finder.findRequiredView(source, R.id.tv_num, "field 'mTvNum'"), R.id.tv_num, "field 'mTvNum'");
    target.mListview = finder.castView(finder.findRequiredView(source, R.id.listview, "field 'mListview'"), R.id.listview, "field 'mListview'");
    view = finder.findRequiredView(source, R.id.tv_comm, "field 'mTvComm' and method 'onClick'");
    target.mTvComm = finder.castView(view, R.id.tv_comm, "field 'mTvComm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.et_comment, "field 'mEtComment' and method 'onClick'");
    target.mEtComment = finder.castView(view, R.id.et_comment, "field 'mEtComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_send_comment, "field 'mBtnSendComment' and method 'onClick'");
    target.mBtnSendComment = finder.castView(view, R.id.btn_send_comment, "field 'mBtnSendComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLlInputComment = finder.castView(finder.findRequiredView(source, R.id.ll_input_comment, "field 'mLlInputComment'"), R.id.ll_input_comment, "field 'mLlInputComment'");
    target.mLlLoading = finder.castView(finder.findRequiredView(source, R.id.ll_loading, "field 'mLlLoading'"), R.id.ll_loading, "field 'mLlLoading'");
  }

  /**
   * Nulls each of the eight fields that bind assigns, so the activity stops holding references to
   * its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mIvBack = null;
    target.mTvNum = null;
    target.mListview = null;
    target.mTvComm = null;
    target.mEtComment = null;
    target.mBtnSendComment = null;
    target.mLlInputComment = null;
    target.mLlLoading = null;
  }
}
