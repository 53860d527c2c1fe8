/*
 * Wires RegisterActivity's views for ButterKnife. bind looks up each view by id in the source,
 * casts it into the target's field and attaches click handlers to the confirm and return images.
 * unbind clears the same five fields. ButterKnife.bind(this) in the activity's onCreate reaches
 * bind after setContentView, so every id must exist in the inflated layout.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenrilio.young.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted description if the id is absent, so a layout missing
    // any of these views fails here instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.edt_account, "field 'mEdtAccount'");
    target.mEdtAccount = finder.castView(view, R.id.edt_account, "field 'mEdtAccount'");
    view = finder.findRequiredView(source, R.id.edt_password, "field 'mEdtPassword'");
    target.mEdtPassword = finder.castView(view, R.id.edt_password, "field 'mEdtPassword'");
    view = finder.findRequiredView(source, R.id.iv_confirm, "field 'mIvConfirm' and method 'onClick'");
    target.mIvConfirm = finder.castView(view, R.id.iv_confirm, "field 'mIvConfirm'");
    // Both listeners forward to the same onClick(View), which switches on the clicked view's id.
    // The debouncing wrapper drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_loading_hints, "field 'mLlLoadingHints'");
    target.mLlLoadingHints = finder.castView(view, R.id.ll_loading_hints, "field 'mLlLoadingHints'");
    view = finder.findRequiredView(source, R.id.iv_return, "field 'mIvReturn' and method 'onClick'");
    target.mIvReturn = finder.castView(view, R.id.iv_return, "field 'mIvReturn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mEdtAccount = null;
    target.mEdtPassword = null;
    target.mIvConfirm = null;
    target.mLlLoadingHints = null;
    target.mIvReturn = null;
  }
}
