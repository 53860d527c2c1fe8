/*
 * Declares the binding type for the new_young_homework_activity layout and exposes its tab layout,
 * toolbar, student-name text view and ViewPager2 as final fields. The static inflate overloads and
 * bind go through DataBindingUtil, which supplies the concrete implementation for the layout, so
 * callers work only with this abstract type.
 */
package com.fenrilio.young.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;
import com.fenrilio.young.R;
import com.google.android.material.tabs.TabLayout;

public abstract class NewYoungHomeworkActivityBinding extends ViewDataBinding {
    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvStudentName;

    @NonNull
    public final ViewPager2 viewPager;

    /**
     * The view references are assigned once here and never change, so they stay tied to the root
     * view this binding was built from.
     */
    protected NewYoungHomeworkActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, TabLayout tabLayout, Toolbar toolbar, TextView tvStudentName, ViewPager2 viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
        this.tvStudentName = tvStudentName;
        this.viewPager = viewPager;
    }

    @NonNull
    public static NewYoungHomeworkActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.new_young_homework_activity, root, attachToRoot);
    }

    @NonNull
    public static NewYoungHomeworkActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Because the parent is null and attachToRoot is false, the inflated root is detached
        // until the caller adds it to a hierarchy.
        return DataBindingUtil.inflate(inflater, R.layout.new_young_homework_activity, null, false);
    }

    public static NewYoungHomeworkActivityBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
