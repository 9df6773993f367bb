/*
 * Wraps the FrameLayout at the top of one layout and returns it from getRoot as the ViewBinding
 * interface requires. The private constructor receives the root along with an overlay image, four
 * buttons, two EditText inputs and an info panel with its text, and stores the root in a final
 * field that getRoot reads.
 */
package com.jallevan.offcollect.databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityCoordinateMapBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    private ActivityCoordinateMapBinding(@NonNull FrameLayout rootView,
                                         @NonNull ImageView gridOverlay,
                                         @NonNull ImageButton searchPlaceBtn,
                                         @NonNull ImageButton closeBtn,
                                         @NonNull Button doneBtn,
                                         @NonNull ImageButton resetBtn,
                                         @NonNull EditText searchInput,
                                         @NonNull EditText latLongInput,
                                         @NonNull LinearLayout infoPanel,
                                         @NonNull TextView infoText) {
        this.rootView = rootView;
    }
}
