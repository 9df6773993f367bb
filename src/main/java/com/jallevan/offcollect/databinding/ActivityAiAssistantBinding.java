/*
 * Holds the top-level LinearLayout of one layout and returns it from getRoot, the single method
 * the ViewBinding interface demands. The class is final and its only constructor is private, so
 * instances can come only from code inside this class.
 */
package com.jallevan.offcollect.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class ActivityAiAssistantBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    private ActivityAiAssistantBinding(@NonNull LinearLayout rootView,
                                       @NonNull CardView aiFarmerCrops,
                                       @NonNull CardView aiInventory,
                                       @NonNull CardView aiWeather,
                                       @NonNull CardView aiPrices,
                                       @NonNull CardView aiIntelligentInsights,
                                       @NonNull Toolbar toolbar) {
        this.rootView = rootView;
    }
}
