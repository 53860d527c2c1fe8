/*
 * Binds the feedback-form screen's widgets to the fields of an AddProblemActivity and wires its
 * clickable views to that activity's onClick. bind runs once after the layout is set, and every
 * lookup is required, so a layout missing any of these ids fails during binding rather than later.
 * unbind clears the same eleven fields, so the activity no longer holds view references after it.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenrilio.young.R;

public class AddProblemActivity$$ViewBinder<T extends AddProblemActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up in source by its id and then cast to the field's widget type. The
   * description string only appears in the error raised when the id is absent or the type does not
   * match.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.iv_return, "field 'mIvReturn' and method 'onClick'");
    target.mIvReturn = (ImageView) finder.castView(view, R.id.iv_return, "field 'mIvReturn'");
    // The debouncing listener drops a second click that arrives right after the first. This stops
    // a double tap from running onClick twice, for example starting two submissions or two
    // activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEdtContact = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.edt_contact, "field 'mEdtContact'"), R.id.edt_contact, "field 'mEdtContact'");
    target.mEdtModel = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.edt_model, "field 'mEdtModel'"), R.id.edt_model, "field 'mEdtModel'");
    target.mEdtCont = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.edt_cont, "field 'mEdtCont'"), R.id.edt_cont, "field 'mEdtCont'");
    view = (View) finder.findRequiredView(source, R.id.tv_upload, "field 'mTvUpload' and method 'onClick'");
    target.mTvUpload = (TextView) finder.castView(view, R.id.tv_upload, "field 'mTvUpload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The three thumbnail views also forward clicks to onClick. That method's switch has no case
    // for their ids, so tapping them currently does nothing.
    view = (View) finder.findRequiredView(source, R.id.iv_one, "field 'mIvOne' and method 'onClick'");
    target.mIvOne = (ImageView) finder.castView(view, R.id.iv_one, "field 'mIvOne'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.iv_two, "field 'mIvTwo' and method 'onClick'");
    target.mIvTwo = (ImageView) finder.castView(view, R.id.iv_two, "field 'mIvTwo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.iv_three, "field 'mIvThree' and method 'onClick'");
    target.mIvThree = (ImageView) finder.castView(view, R.id.iv_three, "field 'mIvThree'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_commit, "field 'mBtnCommit' and method 'onClick'");
    target.mBtnCommit = (Button) finder.castView(view, R.id.btn_commit, "field 'mBtnCommit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_cancle, "field 'mBtnCancle' and method 'onClick'");
    target.mBtnCancle = (Button) finder.castView(view, R.id.btn_cancle, "field 'mBtnCancle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLlLoading = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_loading, "field 'mLlLoading'"), R.id.ll_loading, "field 'mLlLoading'");
  }

  /**
   * Only the fields are nulled here. The click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mIvReturn = null;
    target.mEdtContact = null;
    target.mEdtModel = null;
    target.mEdtCont = null;
    target.mTvUpload = null;
    target.mIvOne = null;
    target.mIvTwo = null;
    target.mIvThree = null;
    target.mBtnCommit = null;
    target.mBtnCancle = null;
    target.mLlLoading = null;
  }
}
