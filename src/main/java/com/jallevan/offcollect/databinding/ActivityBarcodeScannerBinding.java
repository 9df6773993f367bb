package com.jallevan.offcollect.databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;

public final class ActivityBarcodeScannerBinding implements ViewBinding {

    /**
     * Private constructor. It takes the FrameLayout root, then the flashlight button, then the
     * camera preview.
     */
    private ActivityBarcodeScannerBinding(@NonNull FrameLayout rootView,
                                          @NonNull ImageView flashlightButton,
                                          @NonNull PreviewView cameraPreview) {}
}
