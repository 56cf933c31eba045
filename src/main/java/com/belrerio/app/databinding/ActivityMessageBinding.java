/*
 * Binds the message screen, a LinearLayout root holding a ProgressBar and a WebView. bind finds
 * progressBar first and then webView, and either builds the holder or throws naming whichever
 * lookup failed first. The inflate overloads only create the tree and pass it to bind.
 */
package com.belrerio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrerio.app.R;

public final class ActivityMessageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final WebView webView;

    private ActivityMessageBinding(
            @NonNull LinearLayout rootView,
            @NonNull ProgressBar progressBar,
            @NonNull WebView webView
    ) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMessageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMessageBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToRoot
    ) {
        // Inflated unattached, with attaching done by addView below; that call needs a non-null
        // parent whenever attachToRoot is true.
        View root = inflater.inflate(R.layout.activity_message, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMessageBinding bind(@NonNull View rootView) {
        // progressBar is searched first, so when both views are absent the error names
        // progressBar, and webView is never looked up.
        int viewId = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, viewId);
        if (progressBar != null) {
            viewId = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, viewId);
            if (webView != null) {
                // The root is cast to LinearLayout, so bind throws ClassCastException for a root
                // of another type.
                return new ActivityMessageBinding((LinearLayout) rootView, progressBar, webView);
            }
        }
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
