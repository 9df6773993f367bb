/*
 * Wraps the CoordinatorLayout at the top of one layout and returns it from getRoot as ViewBinding
 * requires. The private constructor receives that root with a TextView, a ProgressBar, a
 * RecyclerView and a toolbar, and it stores the root in the final field that getRoot reads.
 */
package com.jallevan.offcollect.databinding;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;

public final class ActivitySurveyBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    private ActivitySurveyBinding(@NonNull CoordinatorLayout rootView,
                                  @NonNull TextView teamspaceText,
                                  @NonNull ProgressBar loadingProgressBar,
                                  @NonNull RecyclerView surveysRecyclerView,
                                  @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
    }
}
