/*
 * Binds FeedbackProblemActivity's views for ButterKnife. bind looks up each required view by id in
 * the source and casts it into the matching target field. For the return and add views it also
 * installs a click listener that forwards to target.onClick. unbind clears the same four fields,
 * releasing the view references once the screen no longer needs them.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenrilio.young.R;

public class FeedbackProblemActivity$$ViewBinder<T extends FeedbackProblemActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description text names the field and method, so ButterKnife can report which binding
    // failed if the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.iv_return, "field 'mIvReturn' and method 'onClick'");
    target.mIvReturn = finder.castView(view, R.id.iv_return, "field 'mIvReturn'");
    // DebouncingOnClickListener collapses rapid repeated taps into a single doClick, so onClick is
    // not run twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_add, "field 'mTvAdd' and method 'onClick'");
    target.mTvAdd = finder.castView(view, R.id.tv_add, "field 'mTvAdd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The list and loading views are only assigned to fields; they get no listener.
    view = finder.findRequiredView(source, R.id.listview, "field 'mListview'");
    target.mListview = finder.castView(view, R.id.listview, "field 'mListview'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'mLlLoading'");
    target.mLlLoading = finder.castView(view, R.id.ll_loading, "field 'mLlLoading'");
  }

  @Override public void unbind(T target) {
    target.mIvReturn = null;
    target.mTvAdd = null;
    target.mListview = null;
    target.mLlLoading = null;
  }
}
