/*
 * Binds the views of a BindChildActivity. bind looks up each required view by resource id in the
 * source, casts it into the matching field, and gives the back and commit images click listeners
 * that forward to the activity's onClick. unbind clears the same six fields.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenrilio.young.R;

public class BindChildActivity$$ViewBinder<T extends BindChildActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the description string names the field in
    // that error. The local view is reused for each lookup, so a listener must be attached before
    // the next lookup reassigns it.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onClick'");
    target.mIvBack = finder.castView(view, R.id.iv_back, "field 'mIvBack'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.edt_name, "field 'mEdtName'");
    target.mEdtName = finder.castView(view, R.id.edt_name, "field 'mEdtName'");
    view = finder.findRequiredView(source, R.id.edt_id, "field 'mEdtId'");
    target.mEdtId = finder.castView(view, R.id.edt_id, "field 'mEdtId'");
    view = finder.findRequiredView(source, R.id.edt_account, "field 'mEdtAccount'");
    target.mEdtAccount = finder.castView(view, R.id.edt_account, "field 'mEdtAccount'");
    view = finder.findRequiredView(source, R.id.iv_commit, "field 'mIvCommit' and method 'onClick'");
    target.mIvCommit = finder.castView(view, R.id.iv_commit, "field 'mIvCommit'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'mLlLoading'");
    target.mLlLoading = finder.castView(view, R.id.ll_loading, "field 'mLlLoading'");
  }

  /**
   * Nulls exactly the fields bind assigned. The click listeners stay set on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mIvBack = null;
    target.mEdtName = null;
    target.mEdtId = null;
    target.mEdtAccount = null;
    target.mIvCommit = null;
    target.mLlLoading = null;
  }
}
