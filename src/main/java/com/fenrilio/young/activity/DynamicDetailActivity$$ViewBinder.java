/*
 * Copies views from the dynamic-detail layout into DynamicDetailActivity's fields and later clears
 * them. bind looks up each view by resource id in the given source, casts it to its field's type
 * and stores it on the target. For six of them (video icon, back arrow, comment bar, send button,
 * comment box, emoji icon) it also attaches a listener that forwards the tap to the activity's
 * onClick. unbind sets the same twenty fields back to null, so the fields are only usable between
 * the two calls.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenrilio.young.R;
import com.fenrilio.young.tool.DynamicGridView;
import com.fenrilio.young.tool.DynamicListView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconTextView;

/**
 * T is bounded by DynamicDetailActivity so the binder can write the activity's package-private
 * view fields directly, which only works while both classes share this package.
 */
public class DynamicDetailActivity$$ViewBinder<T extends DynamicDetailActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each view goes through findRequiredView, which fails with the quoted description in its
     * message when the id is absent from source, then castView, which fails the same way when the
     * view is of another type; either failure stops binding partway and leaves the later fields
     * unset.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_head, "field 'mIvHead'");
        target.mIvHead = (CircleImageView) finder.castView(view, R.id.iv_head, "field 'mIvHead'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'");
        target.mTvName = (TextView) finder.castView(view, R.id.tv_name, "field 'mTvName'");
        // The local view is reused for every lookup, so each setOnClickListener has to come right
        // after its own findRequiredView; moving it below the next lookup would attach the
        // listener to the wrong view.
        view = finder.findRequiredView(source, R.id.iv_video, "field 'mIvVideo' and method 'onClick'");
        target.mIvVideo = (ImageView) finder.castView(view, R.id.iv_video, "field 'mIvVideo'");
        // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a fast
        // double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // target is final so this anonymous listener can capture it; every tap goes to the
                // single onClick, which tells the views apart by id.
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_date, "field 'mTvDate'");
        target.mTvDate = (TextView) finder.castView(view, R.id.tv_date, "field 'mTvDate'");
        view = finder.findRequiredView(source, R.id.tv_num, "field 'mTvNum'");
        target.mTvNum = (TextView) finder.castView(view, R.id.tv_num, "field 'mTvNum'");
        view = finder.findRequiredView(source, R.id.iv_return, "field 'mIvReturn' and method 'onClick'");
        target.mIvReturn = (ImageView) finder.castView(view, R.id.iv_return, "field 'mIvReturn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.name, "field 'mName'");
        target.mName = (TextView) finder.castView(view, R.id.name, "field 'mName'");
        // The grid and list fields use the app's own DynamicGridView and DynamicListView classes,
        // so the layout must declare those exact types for the cast to succeed.
        view = finder.findRequiredView(source, R.id.gridview, "field 'mGridview'");
        target.mGridview = (DynamicGridView) finder.castView(view, R.id.gridview, "field 'mGridview'");
        view = finder.findRequiredView(source, R.id.tv_comm, "field 'mTvComm'");
        target.mTvComm = (TextView) finder.castView(view, R.id.tv_comm, "field 'mTvComm'");
        view = finder.findRequiredView(source, R.id.ll_comm, "field 'mLlComm' and method 'onClick'");
        target.mLlComm = (LinearLayout) finder.castView(view, R.id.ll_comm, "field 'mLlComm'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.listview, "field 'mListview'");
        target.mListview = (DynamicListView) finder.castView(view, R.id.listview, "field 'mListview'");
        view = finder.findRequiredView(source, R.id.ll_loading_hints, "field 'mLlLoadingHints'");
        target.mLlLoadingHints = (LinearLayout) finder.castView(view, R.id.ll_loading_hints, "field 'mLlLoadingHints'");
        view = finder.findRequiredView(source, R.id.btn_send_comment, "field 'mBtnSendComment' and method 'onClick'");
        target.mBtnSendComment = (Button) finder.castView(view, R.id.btn_send_comment, "field 'mBtnSendComment'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_input_comment, "field 'mLlInputComment'");
        target.mLlInputComment = (LinearLayout) finder.castView(view, R.id.ll_input_comment, "field 'mLlInputComment'");
        // The comment box gets a click listener as well, which the activity uses to close the
        // emoji panel when the text field is tapped.
        view = finder.findRequiredView(source, R.id.et_comment, "field 'mEtComment' and method 'onClick'");
        target.mEtComment = (EmojiconEditText) finder.castView(view, R.id.et_comment, "field 'mEtComment'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_emoji, "field 'mIvEmoji' and method 'onClick'");
        target.mIvEmoji = (ImageView) finder.castView(view, R.id.iv_emoji, "field 'mIvEmoji'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_emoji, "field 'mLlEmoji'");
        target.mLlEmoji = (LinearLayout) finder.castView(view, R.id.ll_emoji, "field 'mLlEmoji'");
        view = finder.findRequiredView(source, R.id.ll_inputall, "field 'mLlInputall'");
        target.mLlInputall = (LinearLayout) finder.castView(view, R.id.ll_inputall, "field 'mLlInputall'");
        view = finder.findRequiredView(source, R.id.pb_loading, "field 'mPbLoading'");
        target.mPbLoading = (ProgressBar) finder.castView(view, R.id.pb_loading, "field 'mPbLoading'");
        view = finder.findRequiredView(source, R.id.tv_content, "field 'mTvContent'");
        // The post body is cast to EmojiconTextView, matching the field the activity fills with
        // the URL-decoded content.
        target.mTvContent = (EmojiconTextView) finder.castView(view, R.id.tv_content, "field 'mTvContent'");
    }

    /**
     * Clears every field assigned in bind so the activity stops holding the views; the click
     * listeners set in bind stay on the views and are not removed here.
     */
    @Override
    public void unbind(T target) {
        target.mIvHead = null;
        target.mTvName = null;
        target.mIvVideo = null;
        target.mTvDate = null;
        target.mTvNum = null;
        target.mIvReturn = null;
        target.mName = null;
        target.mGridview = null;
        target.mTvComm = null;
        target.mLlComm = null;
        target.mListview = null;
        target.mLlLoadingHints = null;
        target.mBtnSendComment = null;
        target.mLlInputComment = null;
        target.mEtComment = null;
        target.mIvEmoji = null;
        target.mLlEmoji = null;
        target.mLlInputall = null;
        target.mPbLoading = null;
        target.mTvContent = null;
    }
}
