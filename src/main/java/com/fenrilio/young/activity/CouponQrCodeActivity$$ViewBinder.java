/*
 * Looks up CouponQrCodeActivity's QR image and its name and date text views by id, assigns them to
 * its fields, and clears them again in unbind. No click listeners are attached, so these views
 * only display data set by the activity.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenrilio.young.R;

public class CouponQrCodeActivity$$ViewBinder<T extends com.fenrilio.young.activity.CouponQrCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_qr, "field 'mIvQr'");
    target.mIvQr = finder.castView(view, R.id.iv_qr, "field 'mIvQr'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'");
    target.mTvName = finder.castView(view, R.id.tv_name, "field 'mTvName'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'mTvDate'");
    target.mTvDate = finder.castView(view, R.id.tv_date, "field 'mTvDate'");
  }

  @Override
  public void unbind(T target) {
    // Only the activity's references are dropped; the views keep the bitmap and texts they were
    // given.
    target.mIvQr = null;
    target.mTvName = null;
    target.mTvDate = null;
  }
}
