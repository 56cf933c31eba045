/*
 * Binds the item_tab layout. inflate builds the view tree, and bind looks up tabText, failing at
 * once with the missing id's resource name. Both inflate overloads end in bind, so every path gets
 * the same check.
 */
package com.belrerio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.belrerio.app.R;

/**
 * Holds the views of item_tab, whose root is the tab's card itself, and the tab's text.
 */
public final class ItemTabBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final MaterialCardView tabCard;

    @NonNull
    public final TextView tabText;

    private ItemTabBinding(
            @NonNull MaterialCardView rootView,
            @NonNull MaterialCardView tabCard,
            @NonNull TextView tabText
    ) {
        this.rootView = rootView;
        this.tabCard = tabCard;
        this.tabText = tabText;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTabBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root gets no layout params from one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTabBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToRoot
    ) {
        // The root is inflated unattached so that it still gets the parent's layout params; it is
        // added below only when asked, and then parent must not be null.
        View root = inflater.inflate(R.layout.item_tab, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTabBinding bind(@NonNull View rootView) {
        int viewId = R.id.tabText;
        // findChildViewById searches the root's children, not the root itself, so the text must
        // lie below the card.
        TextView tabText = ViewBindings.findChildViewById(rootView, viewId);
        if (tabText == null) {
            String missingId = rootView.getResources().getResourceName(viewId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root is the card: a different root type throws ClassCastException.
        MaterialCardView tabCard = (MaterialCardView) rootView;
        // The card is passed twice, so getRoot and tabCard return the same view.
        return new ItemTabBinding(tabCard, tabCard, tabText);
    }
}
