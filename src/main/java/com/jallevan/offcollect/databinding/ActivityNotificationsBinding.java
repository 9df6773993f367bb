/*
 * Wraps the LinearLayout at the top of one layout and returns it from getRoot as ViewBinding
 * requires. The private constructor takes that root along with a RecyclerView and a toolbar, and
 * it stores the root in a final field.
 */
package com.jallevan.offcollect.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class ActivityNotificationsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    private ActivityNotificationsBinding(@NonNull LinearLayout rootView,
                                         @NonNull RecyclerView notificationsRecyclerView,
                                         @NonNull Toolbar toolbar) {
        this.rootView = rootView;
    }
}
