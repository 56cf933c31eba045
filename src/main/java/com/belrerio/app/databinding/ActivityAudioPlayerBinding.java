/*
 * Wraps the audio player screen, turning its inflated layout into an object with typed fields for
 * the title text and the two buttons so callers skip repeated lookups. Both inflate overloads end
 * in bind, which finds each required child by ID and either builds the holder or throws, naming
 * the first child it could not find. getRoot hands back the top LinearLayout, for example to set
 * as an activity's content view.
 */
package com.belrerio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrerio.app.R;

public final class ActivityAudioPlayerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView audioTitle;

    @NonNull
    public final Button closeButton;

    @NonNull
    public final Button playPauseButton;

    private ActivityAudioPlayerBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView audioTitle,
            @NonNull Button closeButton,
            @NonNull Button playPauseButton
    ) {
        this.rootView = rootView;
        this.audioTitle = audioTitle;
        this.closeButton = closeButton;
        this.playPauseButton = playPauseButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAudioPlayerBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToRoot
    ) {
        // Passing false stops the inflater from attaching, so the parent only supplies layout
        // parameters; attaching happens just below, which means parent must be non-null whenever
        // attachToRoot is true.
        View root = inflater.inflate(R.layout.activity_audio_player, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAudioPlayerBinding bind(@NonNull View rootView) {
        // viewId is updated before each lookup so that on failure it holds the ID of the first
        // missing view: if audioTitle and closeButton exist but playPauseButton does not, the
        // thrown message names playPauseButton.
        int viewId = R.id.audioTitle;
        TextView audioTitle = ViewBindings.findChildViewById(rootView, viewId);
        if (audioTitle != null) {
            viewId = R.id.closeButton;
            Button closeButton = ViewBindings.findChildViewById(rootView, viewId);
            if (closeButton != null) {
                viewId = R.id.playPauseButton;
                Button playPauseButton = ViewBindings.findChildViewById(rootView, viewId);
                if (playPauseButton != null) {
                    // The root is cast to LinearLayout, so calling bind on a view of any other
                    // type throws ClassCastException rather than returning.
                    return new ActivityAudioPlayerBinding(
                            (LinearLayout) rootView,
                            audioTitle,
                            closeButton,
                            playPauseButton
                    );
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
