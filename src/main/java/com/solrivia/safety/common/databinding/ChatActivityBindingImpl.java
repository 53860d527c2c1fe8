/*
 * Concrete binding for the chat layout. A static table maps view ids to slots in the array that
 * mapBindings fills by walking the view tree, and the constructor casts those slots into the base
 * class fields. The layout has no variables or observed fields, so the dirty flag only records
 * that a rebind was requested, and executeBindings just clears it.
 */
package com.solrivia.safety.common.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jiguang.imui.messages.MessageList;
import com.solrivia.safety.common.R;

public class ChatActivityBindingImpl extends ChatActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root LinearLayout, and slots 1 to 5 follow this order. The constructor
        // reads bindings[1] to bindings[5] by these numbers, so both must change together.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.swipe_refresh_layout, 3);
        sViewsWithIds.put(R.id.msg_list, 4);
        sViewsWithIds.put(R.id.chat_input, 5);
    }

    @NonNull
    private final LinearLayout mboundView0;

    public ChatActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the slot count: the root plus five views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ChatActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ChatInputView) bindings[5], (MessageList) bindings[4], (SwipeRefreshLayout) bindings[3], (Toolbar) bindings[1], (TextView) bindings[2]);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root's layout tag after lookup; setRootTag then ties this binding to the root
        // so later bind calls find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0 marks the whole layout dirty; the lock is needed because rebinds may be
            // requested and run on different threads.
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
        // The layout declares no variables, so every id is rejected.
        return false;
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
            // The flags are read and cleared under the lock, and nothing else is done.
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with every bit set until invalidateAll in the constructor replaces it with 1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
