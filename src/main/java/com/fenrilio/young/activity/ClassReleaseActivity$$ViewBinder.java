/*
 * Wires the views of a ClassReleaseActivity to its fields and routes their clicks to its single
 * onClick method. bind looks up each required view by id, casts it to the field's type and stores
 * it on the target; five of the views also get a debouncing click listener that forwards to
 * target.onClick. unbind clears the eight fields again, so bind must run before the activity
 * touches them.
 */
package com.fenrilio.young.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fenrilio.young.R;

import io.github.rockerhieu.emojicon.EmojiconEditText;

public class ClassReleaseActivity$$ViewBinder<T extends ClassReleaseActivity> implements ButterKnife.ViewBinder<T
> {
    /**
     * Runs once per target, from ButterKnife.bind in onCreate; the description strings passed to
     * findRequiredView and castView only go into the exception raised when a view is missing or
     * has the wrong type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.iv_return, "field 'mIvReturn' and method 'onClick'");
        target.mIvReturn = (ImageView) finder.castView(view, R.id.iv_return, "field 'mIvReturn'");
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
        // handled, so a fast double tap reaches onClick only once; every listener here forwards
        // the clicked view, and onClick tells the buttons apart by its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The spinner and the two LinearLayouts get no listener; the activity drives them itself,
        // either by setting an item-selected listener or by toggling their visibility.
        view = (View) finder.findRequiredView(source, R.id.spinner_user, "field 'mSpinnerUser'");
        target.mSpinnerUser = (Spinner) finder.castView(view, R.id.spinner_user, "field 'mSpinnerUser'");
        view = (View) finder.findRequiredView(source, R.id.iv_release, "field 'mIvRelease' and method 'onClick'");
        target.mIvRelease = (TextView) finder.castView(view, R.id.iv_release, "field 'mIvRelease'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.iv_add, "field 'mIvAdd' and method 'onClick'");
        target.mIvAdd = (ImageView) finder.castView(view, R.id.iv_add, "field 'mIvAdd'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ll_loading_hints, "field 'mLlLoadingHints'");
        target.mLlLoadingHints = (LinearLayout) finder.castView(view, R.id.ll_loading_hints, "field 'mLlLoadingHints'");
        view = (View) finder.findRequiredView(source, R.id.iv_emoji, "field 'mIvEmoji' and method 'onClick'");
        target.mIvEmoji = (ImageView) finder.castView(view, R.id.iv_emoji, "field 'mIvEmoji'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ll_emoji, "field 'mLlEmoji'");
        target.mLlEmoji = (LinearLayout) finder.castView(view, R.id.ll_emoji, "field 'mLlEmoji'");
        // The edit field is bound both as a field and as a click source, so tapping the text
        // brings the keyboard back and hides the emoji panel.
        view = (View) finder.findRequiredView(source, R.id.edt_text, "field 'mEdtText' and method 'onClick'");
        target.mEdtText = (EmojiconEditText) finder.castView(view, R.id.edt_text, "field 'mEdtText'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Sets every field bound above to null so the views can be released; any use of them after
     * this throws a NullPointerException.
     */
    @Override
    public void unbind(T target) {
        target.mIvReturn = null;
        target.mSpinnerUser = null;
        target.mIvRelease = null;
        target.mIvAdd = null;
        target.mLlLoadingHints = null;
        target.mIvEmoji = null;
        target.mLlEmoji = null;
        target.mEdtText = null;
    }
}
