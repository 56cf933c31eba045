/*
 * Gives the file details screen typed access to a scrolling root, four text views (name, path,
 * size, type) and four buttons (close, copy file, copy path, open with). Inflation always passes
 * through bind, which looks up each required child in a fixed order and builds the holder only
 * when all eight are present. Otherwise it throws, naming the first one that is absent. Callers
 * read the public fields directly and use getRoot for the ScrollView itself.
 */
package com.belrerio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrerio.app.R;

public final class ActivityFileInfoBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button closeButton;

    @NonNull
    public final Button copyFileButton;

    @NonNull
    public final Button copyPathButton;

    @NonNull
    public final TextView fileName;

    @NonNull
    public final TextView filePath;

    @NonNull
    public final TextView fileSize;

    @NonNull
    public final TextView fileType;

    @NonNull
    public final Button openWithButton;

    /**
     * Private, so instances come only from bind, which has already checked that every argument is
     * non-null before calling it.
     */
    private ActivityFileInfoBinding(
            @NonNull ScrollView rootView,
            @NonNull Button closeButton,
            @NonNull Button copyFileButton,
            @NonNull Button copyPathButton,
            @NonNull TextView fileName,
            @NonNull TextView filePath,
            @NonNull TextView fileSize,
            @NonNull TextView fileType,
            @NonNull Button openWithButton
    ) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.copyFileButton = copyFileButton;
        this.copyPathButton = copyPathButton;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileType = fileType;
        this.openWithButton = openWithButton;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFileInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no parent layout parameters, so width and height
        // rules that depend on a parent are not applied until it is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityFileInfoBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToRoot
    ) {
        // The inflater is told not to attach, and attaching is done by hand below; a true
        // attachToRoot with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_file_info, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFileInfoBinding bind(@NonNull View rootView) {
        // Lookup order is closeButton, copyFileButton, copyPathButton, fileName, filePath,
        // fileSize, fileType, openWithButton. The nesting stops at the first null, so with
        // fileName missing the remaining four are never searched and viewId still holds fileName's
        // ID.
        int viewId = R.id.closeButton;
        Button closeButton = ViewBindings.findChildViewById(rootView, viewId);
        if (closeButton != null) {
            viewId = R.id.copyFileButton;
            Button copyFileButton = ViewBindings.findChildViewById(rootView, viewId);
            if (copyFileButton != null) {
                viewId = R.id.copyPathButton;
                Button copyPathButton = ViewBindings.findChildViewById(rootView, viewId);
                if (copyPathButton != null) {
                    viewId = R.id.fileName;
                    TextView fileName = ViewBindings.findChildViewById(rootView, viewId);
                    if (fileName != null) {
                        viewId = R.id.filePath;
                        TextView filePath = ViewBindings.findChildViewById(rootView, viewId);
                        if (filePath != null) {
                            viewId = R.id.fileSize;
                            TextView fileSize = ViewBindings.findChildViewById(rootView, viewId);
                            if (fileSize != null) {
                                viewId = R.id.fileType;
                                TextView fileType = ViewBindings.findChildViewById(rootView, viewId);
                                if (fileType != null) {
                                    viewId = R.id.openWithButton;
                                    Button openWithButton = ViewBindings.findChildViewById(rootView, viewId);
                                    if (openWithButton != null) {
                                        // Casts the root to ScrollView; a root of another type
                                        // makes bind throw ClassCastException.
                                        return new ActivityFileInfoBinding(
                                                (ScrollView) rootView,
                                                closeButton,
                                                copyFileButton,
                                                copyPathButton,
                                                fileName,
                                                filePath,
                                                fileSize,
                                                fileType,
                                                openWithButton
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the integer ID into its package:type/name form, so a missing
        // fileSize gives a message ending in id/fileSize.
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
