/*
 * Defines the binding type for empty_layout, which carries two bindable strings, title and
 * content. The implementation supplies both setters. The static methods inflate the layout or
 * attach to an existing view through DataBindingUtil.
 */
package com.solrivia.safety.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.solrivia.safety.common.R;

public abstract class EmptyLayoutBinding extends ViewDataBinding {
    /**
     * Protected so the implementation's executeBindings can read the last value passed to
     * setTitle.
     */
    @Bindable
    protected String mTitle;

    @Bindable
    protected String mContent;

    protected EmptyLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * Implementations store the value and schedule a rebind; null is accepted.
     */
    public abstract void setTitle(@Nullable String title);

    public abstract void setContent(@Nullable String content);

    @NonNull
    public static EmptyLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters.
        return DataBindingUtil.inflate(inflater, R.layout.empty_layout, root, attachToRoot);
    }

    @NonNull
    public static EmptyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.empty_layout, null, false);
    }

    public static EmptyLayoutBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
