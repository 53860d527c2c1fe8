/*
 * Implements the video_activity binding, which has no variables. The constructor finds the root
 * FrameLayout and the PlayerView, then passes the player to VideoActivityBinding. It schedules one
 * rebind, and executeBindings only clears the dirty flags.
 */
package com.solrivia.safety.common.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.exoplayer2.ui.PlayerView;
import com.solrivia.safety.common.R;

public class VideoActivityBindingImpl extends VideoActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // play_view goes in slot 1, because slot 0 is the root FrameLayout.
        sViewsWithIds.put(R.id.play_view, 1);
    }

    @NonNull
    private final FrameLayout mboundView0;

    public VideoActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the root and the player view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private VideoActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // This cast relies on slot 1 holding the view whose id is play_view.
        super(bindingComponent, root, 0, (PlayerView) bindings[1]);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves a pending rebind, so hasPendingBindings is true until the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every id returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Clearing inside the lock keeps a concurrent invalidateAll from being lost between the
        // read and the reset.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Every bit starts set; the constructor narrows the word to 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
