/*
 * Looks up each view the training-detail screen needs from a source by resource id, casts it to
 * the field's type and stores it on the target activity, then sends taps on four of those views to
 * the activity's single onClick method. bind fills every field in one pass and unbind clears the
 * same fields, so bind must run before the activity touches any of these views. One local view
 * variable is reused for each lookup, and a listener set right after a lookup belongs to the view
 * just found.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenrilio.young.R;

public class TrainDetailActivity$$ViewBinder<T extends TrainDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the id is absent from the source, and the failure carries the
   * description string naming the field (and method). A layout missing one of these views
   * therefore fails here at bind time, not later as a null dereference.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onClick'");
    target.mIvBack = finder.castView(view, R.id.iv_back, "field 'mIvBack'");
    // DebouncingOnClickListener passes a tap on to doClick but ignores further taps that arrive
    // before the main thread re-enables clicks, so a quick double tap on back reaches onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'");
    target.mTvName = finder.castView(view, R.id.tv_name, "field 'mTvName'");
    view = finder.findRequiredView(source, R.id.img1, "field 'mImg1'");
    target.mImg1 = finder.castView(view, R.id.img1, "field 'mImg1'");
    view = finder.findRequiredView(source, R.id.img2, "field 'mImg2'");
    target.mImg2 = finder.castView(view, R.id.img2, "field 'mImg2'");
    view = finder.findRequiredView(source, R.id.img3, "field 'mImg3'");
    target.mImg3 = finder.castView(view, R.id.img3, "field 'mImg3'");
    view = finder.findRequiredView(source, R.id.tv_offer, "field 'mTvOffer'");
    target.mTvOffer = finder.castView(view, R.id.tv_offer, "field 'mTvOffer'");
    view = finder.findRequiredView(source, R.id.tv_kcmc, "field 'mTvKcmc'");
    target.mTvKcmc = finder.castView(view, R.id.tv_kcmc, "field 'mTvKcmc'");
    view = finder.findRequiredView(source, R.id.tv_stumode, "field 'mTvStumode'");
    target.mTvStumode = finder.castView(view, R.id.tv_stumode, "field 'mTvStumode'");
    view = finder.findRequiredView(source, R.id.tv_tpowe, "field 'mTvTpowe'");
    target.mTvTpowe = finder.castView(view, R.id.tv_tpowe, "field 'mTvTpowe'");
    view = finder.findRequiredView(source, R.id.tv_praise, "field 'mTvPraise' and method 'onClick'");
    target.mTvPraise = finder.castView(view, R.id.tv_praise, "field 'mTvPraise'");
    // Praise taps go to the same onClick as back; the activity tells them apart only by view id,
    // so the ids wired here must match the cases in its switch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // tv_num is both a text field holding the comment count and a tap target that leads to the
    // comment screen.
    view = finder.findRequiredView(source, R.id.tv_num, "field 'mTvNum' and method 'onClick'");
    target.mTvNum = finder.castView(view, R.id.tv_num, "field 'mTvNum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'mTvPhone'");
    target.mTvPhone = finder.castView(view, R.id.tv_phone, "field 'mTvPhone'");
    view = finder.findRequiredView(source, R.id.tv_address, "field 'mTvAddress'");
    target.mTvAddress = finder.castView(view, R.id.tv_address, "field 'mTvAddress'");
    // The QR image is also wired to onClick.
    view = finder.findRequiredView(source, R.id.iv_code, "field 'mIvCode' and method 'onClick'");
    target.mIvCode = finder.castView(view, R.id.iv_code, "field 'mIvCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'mLlLoading'");
    target.mLlLoading = finder.castView(view, R.id.ll_loading, "field 'mLlLoading'");
    view = finder.findRequiredView(source, R.id.tv_policy, "field 'mTvPolicy'");
    target.mTvPolicy = finder.castView(view, R.id.tv_policy, "field 'mTvPolicy'");
    view = finder.findRequiredView(source, R.id.tv_kc, "field 'mTvKc'");
    target.mTvKc = finder.castView(view, R.id.tv_kc, "field 'mTvKc'");
    view = finder.findRequiredView(source, R.id.tv_mode, "field 'mTvMode'");
    target.mTvMode = finder.castView(view, R.id.tv_mode, "field 'mTvMode'");
    view = finder.findRequiredView(source, R.id.tv_power, "field 'mTvPower'");
    target.mTvPower = finder.castView(view, R.id.tv_power, "field 'mTvPower'");
    // The remaining views are fields only; no listener is attached to them.
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'mProgressBar1'");
    target.mProgressBar1 = finder.castView(view, R.id.progressBar1, "field 'mProgressBar1'");
    view = finder.findRequiredView(source, R.id.rl, "field 'mRl'");
    target.mRl = finder.castView(view, R.id.rl, "field 'mRl'");
  }

  /**
   * Sets each field bound above back to null so the activity no longer references the views; the
   * click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mIvBack = null;
    target.mTvName = null;
    target.mImg1 = null;
    target.mImg2 = null;
    target.mImg3 = null;
    target.mTvOffer = null;
    target.mTvKcmc = null;
    target.mTvStumode = null;
    target.mTvTpowe = null;
    target.mTvPraise = null;
    target.mTvNum = null;
    target.mTvPhone = null;
    target.mTvAddress = null;
    target.mIvCode = null;
    target.mLlLoading = null;
    target.mTvPolicy = null;
    target.mTvKc = null;
    target.mTvMode = null;
    target.mTvPower = null;
    target.mProgressBar1 = null;
    target.mRl = null;
  }
}
