/*
 * Abstract binding for new_young_homework_empty_layout, which has one bindable String, mTitle, set
 * through setTitle. The inflate overloads and bind go through DataBindingUtil, and the concrete
 * subclass decides how the title reaches the views.
 */
package com.fenrilio.young.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.fenrilio.young.R;

public abstract class NewYoungHomeworkEmptyLayoutBinding extends ViewDataBinding {
    @Bindable
    protected String mTitle;

    protected NewYoungHomeworkEmptyLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setTitle(@Nullable String title);

    @NonNull
    public static NewYoungHomeworkEmptyLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.new_young_homework_empty_layout, root, attachToRoot);
    }

    @NonNull
    public static NewYoungHomeworkEmptyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the returned root stays detached until the caller adds it.
        return DataBindingUtil.inflate(inflater, R.layout.new_young_homework_empty_layout, null, false);
    }

    public static NewYoungHomeworkEmptyLayoutBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
