/*
 * Concrete binding for the empty-state layout: it holds the root LinearLayout and one TextView and
 * copies the title variable into that TextView. setTitle and setVariable set dirty bits and
 * request a rebind; executeBindings then takes and clears the flags under the lock and writes the
 * text if any relevant bit is set.
 */
package com.fenrilio.young.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.fenrilio.young.BR;

public class NewYoungHomeworkEmptyLayoutBindingImpl extends NewYoungHomeworkEmptyLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // No view here has an id, so both views are found by position alone: slot 0 is the root
        // and slot 1 is the text view.
        sViewsWithIds = null;
    }

    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;

    public NewYoungHomeworkEmptyLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private NewYoungHomeworkEmptyLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets 0x1, the bit setTitle uses, together with 0x2; executeBindings tests both bits,
            // so either one causes the text to be written.
            mDirtyFlags = 0x3L;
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
        boolean variableSet = true;
        // Routes the generic BR.title id to setTitle; any other id returns false to show it was
        // not handled.
        if (BR.title == variableId) {
            setTitle((String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.mTitle = title;
        synchronized (this) {
            // executeBindings reads and resets the flags under the same lock, so this bit is
            // either seen by the current pass or kept for the next one.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after setTitle alone the flags are 0x1, and 0x1 & 0x3 is nonzero, so the text
        // is written; when the flags are 0, the view is left untouched.
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView1.setText(mTitle);
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
