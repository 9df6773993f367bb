/*
 * Wraps the LinearLayout at the top of one layout and returns it from getRoot as ViewBinding
 * requires. The private constructor receives that root with four TextViews and a MaterialToolbar,
 * and it stores the root in the final field that getRoot reads, so the same view is returned every
 * time.
 */
package com.jallevan.offcollect.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;

public final class ActivitySurveyDetailBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    private ActivitySurveyDetailBinding(@NonNull LinearLayout rootView,
                                        @NonNull TextView surveyDetailTitle,
                                        @NonNull TextView surveyDetailDate,
                                        @NonNull TextView surveyDetailAgent,
                                        @NonNull TextView surveyDetailData,
                                        @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
    }
}
