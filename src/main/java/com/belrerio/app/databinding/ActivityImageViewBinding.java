/*
 * Binds the image screen, a FrameLayout root holding one required ImageView. The inflate overloads
 * build the view tree and pass it to bind, which resolves the image child or throws with its
 * resource name.
 */
package com.belrerio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrerio.app.R;

public final class ActivityImageViewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView imageView;

    private ActivityImageViewBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageView) {
        this.rootView = rootView;
        this.imageView = imageView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityImageViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityImageViewBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToRoot
    ) {
        // Inflated without attaching so the parent only lends layout parameters; parent must be
        // non-null if attachToRoot is true, since addView is then called on it.
        View root = inflater.inflate(R.layout.activity_image_view, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityImageViewBinding bind(@NonNull View rootView) {
        int viewId = R.id.imageView;
        ImageView imageView = ViewBindings.findChildViewById(rootView, viewId);
        // With just one required child, a single check stands in for the nested chain used by
        // larger holders; no object is built when imageView is absent.
        if (imageView == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root must really be a FrameLayout, or this cast throws ClassCastException.
        return new ActivityImageViewBinding((FrameLayout) rootView, imageView);
    }
}
