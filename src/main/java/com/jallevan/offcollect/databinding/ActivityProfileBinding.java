/*
 * Inflates a layout rooted in a ScrollView and checks that each required child exists before
 * building the binding. inflate looks up seven children in a fixed order, stops at the first one
 * that is absent, and throws with that view's resource name. When all seven are found, it passes
 * them to the private constructor, which keeps the root, the toolbar and five text views in public
 * fields.
 */
package com.jallevan.offcollect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.jallevan.offcollect.R;

public final class ActivityProfileBinding implements ViewBinding {
    /**
     * Public as well as returned by getRoot, so callers can reach the ScrollView either way.
     */
    @NonNull
    public final ScrollView rootView;

    @NonNull
    public final TextView profileEmail;

    @NonNull
    public final TextView profileFullName;

    @NonNull
    public final TextView profileOrganization;

    @NonNull
    public final TextView profilePhone;

    @NonNull
    public final TextView profileUsername;

    @NonNull
    public final MaterialToolbar toolbar;

    private ActivityProfileBinding(@NonNull ScrollView rootView,
                                   @NonNull ImageView profileImage,
                                   @NonNull TextView profileEmail,
                                   @NonNull TextView profileFullName,
                                   @NonNull TextView profileOrganization,
                                   @NonNull TextView profilePhone,
                                   @NonNull TextView profileUsername,
                                   @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.profileEmail = profileEmail;
        this.profileFullName = profileFullName;
        this.profileOrganization = profileOrganization;
        this.profilePhone = profilePhone;
        this.profileUsername = profileUsername;
        this.toolbar = toolbar;
    }

    @NonNull
    public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached inflation, with no parent and no attaching, so the caller decides where the
        // tree goes.
        View root = inflater.inflate(R.layout.activity_profile, null, false);

        // Id of the view currently being looked up; reported if it is missing
        int missingId;
        // Each break jumps past the return to the code after this block. Reaching that code
        // therefore means missingId holds the id of the first view that was not found.
        missingView: {
            missingId = R.id.profileImage;
            // findChildViewById searches the views below root and returns null when none has the
            // id; each check below relies on that null.
            ImageView profileImage = ViewBindings.findChildViewById(root, missingId);
            if (profileImage == null) {
                break missingView;
            }

            missingId = R.id.profileEmail;
            TextView profileEmail = ViewBindings.findChildViewById(root, missingId);
            if (profileEmail == null) {
                break missingView;
            }

            missingId = R.id.profileFullName;
            TextView profileFullName = ViewBindings.findChildViewById(root, missingId);
            if (profileFullName == null) {
                break missingView;
            }

            missingId = R.id.profileOrganization;
            TextView profileOrganization = ViewBindings.findChildViewById(root, missingId);
            if (profileOrganization == null) {
                break missingView;
            }

            missingId = R.id.profilePhone;
            TextView profilePhone = ViewBindings.findChildViewById(root, missingId);
            if (profilePhone == null) {
                break missingView;
            }

            missingId = R.id.profileUsername;
            TextView profileUsername = ViewBindings.findChildViewById(root, missingId);
            if (profileUsername == null) {
                break missingView;
            }

            missingId = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(root, missingId);
            if (toolbar == null) {
                break missingView;
            }

            // Reached only when all seven lookups succeed. The cast requires the top-level view to
            // be a ScrollView.
            return new ActivityProfileBinding((ScrollView) root,
                    profileImage,
                    profileEmail,
                    profileFullName,
                    profileOrganization,
                    profilePhone,
                    profileUsername,
                    toolbar);
        }
        // For example, if profilePhone is absent, the block stops at that check with missingId set
        // to R.id.profilePhone. The message then names that resource rather than any later missing
        // view.
        String name = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
