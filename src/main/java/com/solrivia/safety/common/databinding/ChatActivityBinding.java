/*
 * Holds typed references to the five views with ids in the chat layout, and offers ways to inflate
 * or bind that layout. Subclasses supply the view objects through the protected constructor, where
 * each field is set once.
 */
package com.solrivia.safety.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jiguang.imui.messages.MessageList;
import com.solrivia.safety.common.R;

public abstract class ChatActivityBinding extends ViewDataBinding {
    @NonNull
    public final ChatInputView chatInput;

    @NonNull
    public final MessageList msgList;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvTitle;

    protected ChatActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, ChatInputView chatInput, MessageList msgList, SwipeRefreshLayout swipeRefreshLayout, Toolbar toolbar, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chatInput = chatInput;
        this.msgList = msgList;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.toolbar = toolbar;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static ChatActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passing root lets the layout's root parameters come from that parent; attachToRoot also
        // adds the inflated view to it.
        return DataBindingUtil.inflate(inflater, R.layout.chat_activity, root, attachToRoot);
    }

    @NonNull
    public static ChatActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, layout parameters on the root element are not applied.
        return DataBindingUtil.inflate(inflater, R.layout.chat_activity, null, false);
    }

    public static ChatActivityBinding bind(@NonNull View view) {
        // Returns the binding already attached to the view when there is one.
        return DataBindingUtil.bind(view);
    }
}
