/*
 * Defines the binding type for the chat_list_activity layout. It exposes the layout's toolbar,
 * title text, swipe-refresh container and list as final view fields. The static methods inflate
 * that layout or attach to an existing view through DataBindingUtil, which returns the
 * implementation registered for the layout. ChatListActivityBindingImpl finds the four views and
 * passes them to the protected constructor.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.solrivia.safety.common.R;

public abstract class ChatListActivityBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvTitle;

    /**
     * The view fields are assigned once here and are final, so they stay valid for the life of the
     * binding.
     */
    protected ChatListActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout, Toolbar toolbar, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.toolbar = toolbar;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static ChatListActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated view is added to root; with false, root only
        // supplies layout parameters and the caller adds the view.
        return DataBindingUtil.inflate(inflater, R.layout.chat_list_activity, root, attachToRoot);
    }

    @NonNull
    public static ChatListActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root gets no layout parameters until the caller adds it to a
        // container.
        return DataBindingUtil.inflate(inflater, R.layout.chat_list_activity, null, false);
    }

    public static ChatListActivityBinding bind(@NonNull View view) {
        // The result is cast to this type, so the view must be the root of an inflated
        // chat_list_activity layout.
        return DataBindingUtil.bind(view);
    }
}
