/*
 * Connects UserHeadActivity's package-visible fields to the views in its layout. bind looks up
 * each required view by id, casts it to the field type, and stores it in the target. For the
 * return and confirm views it also installs DebouncingOnClickListener wrappers that forward to
 * target.onClick. The description strings name the field or method in the error ButterKnife raises
 * when a view is missing or of the wrong type. unbind clears every bound field.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenrilio.young.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The target type must expose the six fields assigned below and an onClick(View) method.
 */
public class UserHeadActivity$$ViewBinder<T extends UserHeadActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Found once and used both as the field value and as the click source.
    View returnView = (View) finder.findRequiredView(source, R.id.iv_return, "field 'mIvReturn' and method 'onClick'");
    target.mIvReturn = (ImageView) finder.castView(returnView, R.id.iv_return, "field 'mIvReturn'");
    // The debouncing wrapper passes a click to onClick only once the previous click has been
    // handled, which keeps a double tap from being processed twice.
    returnView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    View confirmView = (View) finder.findRequiredView(source, R.id.tv_confirm, "field 'mTvConfirm' and method 'onClick'");
    target.mTvConfirm = (TextView) finder.castView(confirmView, R.id.tv_confirm, "field 'mTvConfirm'");
    confirmView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The remaining views are only assigned, not given listeners.
    target.mIvHead = (CircleImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_head,
        "field 'mIvHead'"), R.id.iv_head, "field 'mIvHead'");
    target.mTvName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'"),
        R.id.tv_name, "field 'mTvName'");
    target.mGridview = (GridView) finder.castView((View) finder.findRequiredView(source, R.id.gridview,
        "field 'mGridview'"), R.id.gridview, "field 'mGridview'");
    target.mLlLoadingHints = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_loading_hints,
        "field 'mLlLoadingHints'"), R.id.ll_loading_hints, "field 'mLlLoadingHints'");
  }

  /**
   * Drops the view references set in bind.
   */
  @Override public void unbind(T target) {
    target.mIvReturn = null;
    target.mTvConfirm = null;
    target.mIvHead = null;
    target.mTvName = null;
    target.mGridview = null;
    target.mLlLoadingHints = null;
  }
}
