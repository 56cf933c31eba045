/*
 * Binds the item layout: a FrameLayout root containing a MaterialCardView, an image, a delete icon
 * and a LinearLayout under the plusIcon ID. bind looks up the four children in order and builds
 * the holder only when all four exist; otherwise it throws, naming the first missing one. The
 * three-argument inflate lets a caller supply a parent for layout parameters while leaving
 * attachment off.
 */
package com.belrerio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.belrerio.app.R;

public final class ItemResourceBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final MaterialCardView cardView;

    @NonNull
    public final ImageView deleteButton;

    @NonNull
    public final ImageView imageView;

    /**
     * Typed as LinearLayout rather than ImageView, so callers can only use container and View
     * methods on it, such as toggling visibility.
     */
    @NonNull
    public final LinearLayout plusIcon;

    private ItemResourceBinding(
            @NonNull FrameLayout rootView,
            @NonNull MaterialCardView cardView,
            @NonNull ImageView deleteButton,
            @NonNull ImageView imageView,
            @NonNull LinearLayout plusIcon
    ) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.deleteButton = deleteButton;
        this.imageView = imageView;
        this.plusIcon = plusIcon;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemResourceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemResourceBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToRoot
    ) {
        // Passing false keeps the inflater from attaching; when attachToRoot is true, addView
        // below does it, so parent must then be non-null.
        View root = inflater.inflate(R.layout.item_resource, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemResourceBinding bind(@NonNull View rootView) {
        // Lookup order is cardView, deleteButton, imageView, plusIcon. With deleteButton missing,
        // the last two are never searched and viewId keeps deleteButton's ID for the message.
        int viewId = R.id.cardView;
        MaterialCardView cardView = ViewBindings.findChildViewById(rootView, viewId);
        if (cardView != null) {
            viewId = R.id.deleteButton;
            ImageView deleteButton = ViewBindings.findChildViewById(rootView, viewId);
            if (deleteButton != null) {
                viewId = R.id.imageView;
                ImageView imageView = ViewBindings.findChildViewById(rootView, viewId);
                if (imageView != null) {
                    viewId = R.id.plusIcon;
                    LinearLayout plusIcon = ViewBindings.findChildViewById(rootView, viewId);
                    if (plusIcon != null) {
                        // Casts the root to FrameLayout; binding a root of another type throws
                        // ClassCastException.
                        return new ItemResourceBinding(
                                (FrameLayout) rootView,
                                cardView,
                                deleteButton,
                                imageView,
                                plusIcon
                        );
                    }
                }
            }
        }
        // The ID is turned into its package:type/name form, so a missing plusIcon gives a message
        // ending in id/plusIcon.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
