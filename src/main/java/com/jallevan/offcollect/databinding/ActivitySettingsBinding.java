/*
 * Wraps the CoordinatorLayout at the top of one layout and returns it from getRoot as ViewBinding
 * requires. The private constructor receives that root with a back button, two SwitchMaterial
 * toggles and a toolbar, and it stores the root in the final field that getRoot reads.
 */
package com.jallevan.offcollect.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ActivitySettingsBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    private ActivitySettingsBinding(@NonNull CoordinatorLayout rootView,
                                    @NonNull MaterialButton backButton,
                                    @NonNull SwitchMaterial emailNotificationsSwitch,
                                    @NonNull SwitchMaterial pushNotificationsSwitch,
                                    @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
    }
}
