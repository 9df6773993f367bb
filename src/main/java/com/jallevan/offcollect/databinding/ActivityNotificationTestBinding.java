/*
 * Wraps the LinearLayout at the top of one layout and returns it from getRoot, as the ViewBinding
 * interface requires. The private constructor receives that root with six MaterialButtons and a
 * MaterialToolbar, and it stores the root in a final field. As a result, getRoot returns the same
 * view for the life of the object.
 */
package com.jallevan.offcollect.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ActivityNotificationTestBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    private ActivityNotificationTestBinding(@NonNull LinearLayout rootView,
                                          @NonNull MaterialButton testBasicButton,
                                          @NonNull MaterialButton testLocationButton,
                                          @NonNull MaterialButton testChatButton,
                                          @NonNull MaterialButton testSurveyButton,
                                          @NonNull MaterialButton testLogButton,
                                          @NonNull MaterialButton clearButton,
                                          @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
    }
}
