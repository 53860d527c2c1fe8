/*
 * Binds TsetingActivity's views for ButterKnife. bind looks up each layout view by id in the given
 * source, casts it to its field's type and assigns it to the target activity. It also attaches
 * click listeners to the back, commit and previous-question views, and each listener forwards to
 * the activity's onClick. unbind clears every field it assigned.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenrilio.young.R;

public class TsetingActivity$$ViewBinder<T extends com.fenrilio.young.activity.TsetingActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each findRequiredView/castView pair uses its description string to report which field is
     * involved when the id is absent or the view has the wrong type, so binding stops at the first
     * missing view.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each click listener is attached before the next
        // lookup overwrites the local.
        View view;
        view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onClick'");
        target.mIvBack = finder.castView(view, R.id.iv_back, "field 'mIvBack'");
        // The debouncing wrapper filters rapid repeat clicks before calling doClick, which
        // delegates to the shared onClick switch in the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_commit, "field 'mTvCommit' and method 'onClick'");
        target.mTvCommit = finder.castView(view, R.id.tv_commit, "field 'mTvCommit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
        target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
        view = finder.findRequiredView(source, R.id.tv_num, "field 'mTvNum'");
        target.mTvNum = finder.castView(view, R.id.tv_num, "field 'mTvNum'");
        view = finder.findRequiredView(source, R.id.tv_nowCount, "field 'mTvNowCount'");
        target.mTvNowCount = finder.castView(view, R.id.tv_nowCount, "field 'mTvNowCount'");
        view = finder.findRequiredView(source, R.id.tv_totalCount, "field 'mTvTotalCount'");
        target.mTvTotalCount = finder.castView(view, R.id.tv_totalCount, "field 'mTvTotalCount'");
        view = finder.findRequiredView(source, R.id.pb, "field 'mPb'");
        target.mPb = finder.castView(view, R.id.pb, "field 'mPb'");
        view = finder.findRequiredView(source, R.id.tv_question, "field 'mTvQuestion'");
        target.mTvQuestion = finder.castView(view, R.id.tv_question, "field 'mTvQuestion'");
        view = finder.findRequiredView(source, R.id.listview, "field 'mListview'");
        target.mListview = finder.castView(view, R.id.listview, "field 'mListview'");
        view = finder.findRequiredView(source, R.id.last_question, "field 'mLastQuestion' and method 'onClick'");
        target.mLastQuestion = finder.castView(view, R.id.last_question, "field 'mLastQuestion'");
        // The previous-question view is the third view routed to onClick, matching its
        // R.id.last_question case.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_loading1, "field 'mLlLoading1'");
        target.mLlLoading1 = finder.castView(view, R.id.ll_loading1, "field 'mLlLoading1'");
    }

    /**
     * Sets the same eleven fields assigned in bind back to null, so the activity no longer refers
     * to the views after unbinding.
     */
    @Override
    public void unbind(T target) {
        target.mIvBack = null;
        target.mTvCommit = null;
        target.mTvTitle = null;
        target.mTvNum = null;
        target.mTvNowCount = null;
        target.mTvTotalCount = null;
        target.mPb = null;
        target.mTvQuestion = null;
        target.mListview = null;
        target.mLastQuestion = null;
        target.mLlLoading1 = null;
    }
}
