/*
 * Wraps the LinearLayout at the top of one layout and returns it from getRoot as ViewBinding
 * requires. The private constructor also receives a RecyclerView and a toolbar, and it stores the
 * root in a final field.
 */
package com.jallevan.offcollect.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class ActivityLogsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    private ActivityLogsBinding(@NonNull LinearLayout rootView,
                                @NonNull RecyclerView logsRecyclerView,
                                @NonNull Toolbar toolbar) {
        this.rootView = rootView;
    }
}
