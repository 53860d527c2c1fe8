/*
 * Defines the binding type for video_activity, exposing the layout's ExoPlayer PlayerView as
 * playView. The concrete class supplies the view through the protected constructor. The static
 * methods inflate the layout or attach to an existing view.
 */
package com.solrivia.safety.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.google.android.exoplayer2.ui.PlayerView;
import com.solrivia.safety.common.R;

public abstract class VideoActivityBinding extends ViewDataBinding {
    @NonNull
    public final PlayerView playView;

    protected VideoActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, PlayerView playView) {
        super(_bindingComponent, _root, _localFieldCount);
        // playView is final, so callers can keep the reference for the binding's lifetime.
        this.playView = playView;
    }

    @NonNull
    public static VideoActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters.
        return DataBindingUtil.inflate(inflater, R.layout.video_activity, root, attachToRoot);
    }

    @NonNull
    public static VideoActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.video_activity, null, false);
    }

    public static VideoActivityBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
