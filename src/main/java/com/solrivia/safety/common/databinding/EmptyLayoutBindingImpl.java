/*
 * Implements EmptyLayoutBinding: the title goes into the first TextView and the content into the
 * second. Each setter records its string, sets one dirty bit and requests a rebind.
 * executeBindings later takes and clears the bits, then sets text only on the views whose bit is
 * set. setVariable offers the same path to callers that hold only a BR id.
 */
package com.solrivia.safety.common.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.solrivia.safety.common.BR;

public class EmptyLayoutBindingImpl extends EmptyLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // No id map is given, so mapBindings fills all three slots without id lookups.
        sViewsWithIds = null;
    }

    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;

    public EmptyLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root LinearLayout, then the title TextView and the content TextView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private EmptyLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Each view's tag is cleared once the view has been captured.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 stands for title and 0x2 for content. 0x4 is set only here and makes the first
            // executeBindings write both texts even if no setter has run.
            mDirtyFlags = 0x7L;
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
        // An unknown id returns false and changes nothing. A non-String value for a known id
        // throws ClassCastException.
        if (BR.title == variableId) {
            setTitle((String) variable);
        } else if (BR.content == variableId) {
            setContent((String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.mTitle = title;
        synchronized (this) {
            // Set under the lock because executeBindings reads and clears the same word.
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding hear of the change at once; the TextView itself changes only
        // on the next rebind.
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }

    @Override
    public void setContent(@Nullable String content) {
        this.mContent = content;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.content);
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
        // 0x5 is title (0x1) or the full invalidation (0x4). For example, flags of 0x2 from
        // setContent alone skip this branch and update only the second view.
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView1.setText(mTitle);
        }
        // 0x6 is content (0x2) or the full invalidation (0x4).
        if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView2.setText(mContent);
        }
    }

    /**
     * Every bit is set until the constructor's invalidateAll replaces the word with 0x7.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
