/*
 * Wraps the LinearLayout at the top of one layout and returns it from getRoot to meet the
 * ViewBinding contract. The private constructor takes that root together with an empty-state
 * TextView, a RecyclerView, a search field and a toolbar, and stores the root for getRoot.
 */
package com.jallevan.offcollect.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityCompletedSurveysBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    private ActivityCompletedSurveysBinding(@NonNull LinearLayout rootView,
                                            @NonNull TextView emptyView,
                                            @NonNull RecyclerView surveysRecyclerView,
                                            @NonNull TextInputEditText searchEditText,
                                            @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
    }
}
