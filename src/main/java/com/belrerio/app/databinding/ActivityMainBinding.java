/*
 * Gives the main screen typed access to its title text, a menu button, the pieces of the tab strip
 * (card container, horizontal scroll view, tab RecyclerView) and a ViewPager2 for the pages. bind
 * resolves the six children in a fixed order and builds the holder only when all of them are
 * present; otherwise it throws, naming the first missing ID. The inflate overloads create the view
 * tree and feed it to bind, and getRoot returns the ConstraintLayout root.
 */
package com.belrerio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.card.MaterialCardView;
import com.belrerio.app.R;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView menuButton;

    @NonNull
    public final MaterialCardView tabContainer;

    @NonNull
    public final RecyclerView tabRecyclerView;

    @NonNull
    public final HorizontalScrollView tabScrollView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ViewPager2 viewPager;

    /**
     * Private, so every instance passes through bind and all six child fields are guaranteed
     * non-null.
     */
    private ActivityMainBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageView menuButton,
            @NonNull MaterialCardView tabContainer,
            @NonNull RecyclerView tabRecyclerView,
            @NonNull HorizontalScrollView tabScrollView,
            @NonNull TextView titleText,
            @NonNull ViewPager2 viewPager
    ) {
        this.rootView = rootView;
        this.menuButton = menuButton;
        this.tabContainer = tabContainer;
        this.tabRecyclerView = tabRecyclerView;
        this.tabScrollView = tabScrollView;
        this.titleText = titleText;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so layout parameters that need a parent are not resolved at
        // inflation time.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToRoot
    ) {
        // Attaching is kept out of the inflater and done by addView below, so a true attachToRoot
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Lookup order is menuButton, tabContainer, tabRecyclerView, tabScrollView, titleText,
        // viewPager. If tabScrollView is missing, titleText and viewPager are never searched and
        // viewId still holds tabScrollView's ID for the error.
        int viewId = R.id.menuButton;
        ImageView menuButton = ViewBindings.findChildViewById(rootView, viewId);
        if (menuButton != null) {
            viewId = R.id.tabContainer;
            MaterialCardView tabContainer = ViewBindings.findChildViewById(rootView, viewId);
            if (tabContainer != null) {
                viewId = R.id.tabRecyclerView;
                RecyclerView tabRecyclerView = ViewBindings.findChildViewById(rootView, viewId);
                if (tabRecyclerView != null) {
                    viewId = R.id.tabScrollView;
                    HorizontalScrollView tabScrollView = ViewBindings.findChildViewById(rootView, viewId);
                    if (tabScrollView != null) {
                        viewId = R.id.titleText;
                        TextView titleText = ViewBindings.findChildViewById(rootView, viewId);
                        if (titleText != null) {
                            viewId = R.id.viewPager;
                            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, viewId);
                            if (viewPager != null) {
                                // Casts the root to ConstraintLayout; binding a root of any other
                                // type throws ClassCastException.
                                return new ActivityMainBinding(
                                        (ConstraintLayout) rootView,
                                        menuButton,
                                        tabContainer,
                                        tabRecyclerView,
                                        tabScrollView,
                                        titleText,
                                        viewPager
                                );
                            }
                        }
                    }
                }
            }
        }
        // The integer ID is turned into its readable resource name so the exception says which
        // view the layout lacks, for example one ending in id/viewPager.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
