/*
 * Inflates a layout whose top view is a FrameLayout and keeps typed references to its flashlight
 * ImageView and camera PreviewView, so screen code can reach both without its own lookups. The
 * static inflate method is the only way in: it builds the view tree, finds the two children by id,
 * and passes all three views to the private constructor.
 */
package com.jallevan.offcollect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;

import com.jallevan.offcollect.R;

public final class ActivityBarcodeScannerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView flashlightButton;

    @NonNull
    public final PreviewView cameraPreview;

    private ActivityBarcodeScannerBinding(@NonNull FrameLayout rootView,
                                          @NonNull ImageView flashlightButton,
                                          @NonNull PreviewView cameraPreview) {
        this.rootView = rootView;
        this.flashlightButton = flashlightButton;
        this.cameraPreview = cameraPreview;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBarcodeScannerBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToParent false returns a detached tree that the caller must
        // place itself.
        View root = inflater.inflate(R.layout.activity_barcode_scanner, null, false);
        // The cast requires the layout's top-level view to be a FrameLayout; any other type throws
        // a ClassCastException here.
        return new ActivityBarcodeScannerBinding((FrameLayout) root,
                root.findViewById(R.id.flashlightButton),
                root.findViewById(R.id.cameraPreview));
    }
}
