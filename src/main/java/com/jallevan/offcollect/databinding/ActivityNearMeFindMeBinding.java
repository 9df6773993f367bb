/*
 * Wraps the LinearLayout at the top of one layout and returns it from getRoot, meeting the
 * ViewBinding contract. The private constructor receives that root together with a back ImageView,
 * two tab buttons, an organization Spinner and a hint TextView. It stores the root in the final
 * field that getRoot reads.
 */
package com.jallevan.offcollect.databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityNearMeFindMeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    private ActivityNearMeFindMeBinding(@NonNull LinearLayout rootView,
                                        @NonNull ImageView backButton,
                                        @NonNull Button nearMeTab,
                                        @NonNull Button findMeTab,
                                        @NonNull Spinner organizationSpinner,
                                        @NonNull TextView mapHint) {
        this.rootView = rootView;
    }
}
