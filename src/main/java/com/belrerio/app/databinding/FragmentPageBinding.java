/*
 * Binds the page layout, a ConstraintLayout root with one required RecyclerView. Either inflate
 * overload builds the tree and passes it to bind, which returns the holder or throws with the
 * resource name of the missing RecyclerView.
 */
package com.belrerio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrerio.app.R;

public final class FragmentPageBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private FragmentPageBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPageBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToRoot
    ) {
        // The inflater does not attach; attaching is done by hand below and needs a non-null
        // parent when attachToRoot is true.
        View root = inflater.inflate(R.layout.fragment_page, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPageBinding bind(@NonNull View rootView) {
        int viewId = R.id.recyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, viewId);
        // A single check is enough here because there is only one required child; no holder is
        // built when it is missing.
        if (recyclerView == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
        return new FragmentPageBinding((ConstraintLayout) rootView, recyclerView);
    }
}
