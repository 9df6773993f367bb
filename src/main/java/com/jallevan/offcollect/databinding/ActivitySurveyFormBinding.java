/*
 * Wraps the LinearLayout at the top of one layout and returns it from getRoot, meeting the
 * ViewBinding contract. The private constructor receives that root along with an auto-fill
 * ImageView, a ProgressBar and a status TextView. It also receives a second LinearLayout named
 * backButton, next-section and submit buttons, a section indicator container and a toolbar. It
 * stores the root in the final field that getRoot reads.
 */
package com.jallevan.offcollect.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ActivitySurveyFormBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    private ActivitySurveyFormBinding(@NonNull LinearLayout rootView,
                                      @NonNull ImageView autoFillButton,
                                      @NonNull ProgressBar autoFillProgress,
                                      @NonNull TextView autoFillStatus,
                                      @NonNull LinearLayout backButton,
                                      @NonNull MaterialButton nextSectionButton,
                                      @NonNull LinearLayout surveySectionIndicators,
                                      @NonNull MaterialButton submitSurveyButton,
                                      @NonNull MaterialToolbar surveyFormToolbar) {
        this.rootView = rootView;
    }
}
