/*
 * ButterKnife view binder for ProblemDetailActitivy, reached through ButterKnife.bind(this) in
 * that activity. bind looks up each required view by id in source and casts it into the matching
 * package-private field of target. For the return arrow and the three thumbnail images it also
 * installs a debouncing click listener that forwards to target.onClick. unbind clears the same
 * sixteen fields that bind fills.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.DynamicListView;

/**
 * The generic bound T lets this binder fill any subclass of ProblemDetailActitivy, assigning its
 * fields directly from the same package.
 */
public class ProblemDetailActitivy$$ViewBinder<T extends ProblemDetailActitivy> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each castView call converts it to the field's own
    // type.
    View view;
    // findRequiredView fails with the quoted description if the id is missing from the inflated
    // layout. The description names both the field and the click method bound to this view.
    view = finder.findRequiredView(source, R.id.iv_return, "field 'mIvReturn' and method 'onClick'");
    target.mIvReturn = finder.castView(view, R.id.iv_return, "field 'mIvReturn'");
    // DebouncingOnClickListener ignores repeat clicks that arrive before the previous click has
    // been processed. After that it calls doClick, which forwards the view to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The activity's onClick switches on view.getId(), so one method serves all four clickable
        // views.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'");
    target.mTvName = finder.castView(view, R.id.tv_name, "field 'mTvName'");
    view = finder.findRequiredView(source, R.id.tv_account, "field 'mTvAccount'");
    target.mTvAccount = finder.castView(view, R.id.tv_account, "field 'mTvAccount'");
    view = finder.findRequiredView(source, R.id.tv_product, "field 'mTvProduct'");
    target.mTvProduct = finder.castView(view, R.id.tv_product, "field 'mTvProduct'");
    view = finder.findRequiredView(source, R.id.tv_equiptype, "field 'mTvEquiptype'");
    target.mTvEquiptype = finder.castView(view, R.id.tv_equiptype, "field 'mTvEquiptype'");
    view = finder.findRequiredView(source, R.id.tv_contact, "field 'mTvContact'");
    target.mTvContact = finder.castView(view, R.id.tv_contact, "field 'mTvContact'");
    view = finder.findRequiredView(source, R.id.tv_model, "field 'mTvModel'");
    target.mTvModel = finder.castView(view, R.id.tv_model, "field 'mTvModel'");
    view = finder.findRequiredView(source, R.id.tv_cont, "field 'mTvCont'");
    target.mTvCont = finder.castView(view, R.id.tv_cont, "field 'mTvCont'");
    // The thumbnails get click handlers because tapping one opens the enlarged photo pager at that
    // thumbnail's index.
    view = finder.findRequiredView(source, R.id.iv_one, "field 'mIvOne' and method 'onClick'");
    target.mIvOne = finder.castView(view, R.id.iv_one, "field 'mIvOne'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Second thumbnail. It is bound the same way as the first, and onClick tells the two apart by
    // id.
    view = finder.findRequiredView(source, R.id.iv_two, "field 'mIvTwo' and method 'onClick'");
    target.mIvTwo = finder.castView(view, R.id.iv_two, "field 'mIvTwo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Third and last thumbnail. setDetailText shows at most three images, so there are no more
    // than these.
    view = finder.findRequiredView(source, R.id.iv_three, "field 'mIvThree' and method 'onClick'");
    target.mIvThree = finder.castView(view, R.id.iv_three, "field 'mIvThree'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_date, "field 'mTvDate'");
    target.mTvDate = finder.castView(view, R.id.tv_date, "field 'mTvDate'");
    view = finder.findRequiredView(source, R.id.tv_result, "field 'mTvResult'");
    target.mTvResult = finder.castView(view, R.id.tv_result, "field 'mTvResult'");
    view = finder.findRequiredView(source, R.id.tv_other, "field 'mTvOther'");
    target.mTvOther = finder.castView(view, R.id.tv_other, "field 'mTvOther'");
    // Loading layout. The activity shows it before its background request and hides it when the
    // reply reaches the handler.
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'mLlLoading'");
    target.mLlLoading = finder.castView(view, R.id.ll_loading, "field 'mLlLoading'");
    // castView casts to the field's declared type, so the view with this id must be a
    // DynamicListView.
    view = finder.findRequiredView(source, R.id.listview, "field 'mListview'");
    target.mListview = finder.castView(view, R.id.listview, "field 'mListview'");
  }

  /**
   * Nulls every field bind assigned, so the activity no longer holds references to the views.
   */
  @Override public void unbind(T target) {
    target.mIvReturn = null;
    target.mTvName = null;
    target.mTvAccount = null;
    target.mTvProduct = null;
    target.mTvEquiptype = null;
    target.mTvContact = null;
    target.mTvModel = null;
    target.mTvCont = null;
    target.mIvOne = null;
    target.mIvTwo = null;
    target.mIvThree = null;
    target.mTvDate = null;
    target.mTvResult = null;
    target.mTvOther = null;
    target.mLlLoading = null;
    target.mListview = null;
  }
}
