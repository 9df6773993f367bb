/*
 * Declares public final fields for the views of a login layout, plus a static inflate that returns
 * a concrete subclass built on that layout. The subclass resolves each view and passes the views
 * in a fixed order to this constructor. The constructor hands the binding plumbing to
 * ViewDataBinding and copies the views into fields.
 */
package com.jallevan.offcollect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.jallevan.offcollect.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class ActivityLoginBinding extends ViewDataBinding {

    public final TextView errorTextView;
    public final ImageView fingerprintButton;
    public final ProgressBar loadingProgressBar;
    public final Button loginButton;
    public final CardView loginCard;
    /**
     * Typed as a plain View, so callers can change its visibility or background but must cast it
     * for anything more specific.
     */
    public final View networkStatusIndicator;
    public final TextInputEditText passwordEditText;
    public final FloatingActionButton registerFab;
    public final TextInputEditText usernameEditText;

    /**
     * Parameter order must match the casts in the subclass constructor, because several parameters
     * share a type and a swap would still compile.
     */
    public ActivityLoginBinding(Object bindingComponent,
                                View root,
                                int localFieldCount,
                                TextView errorTextView,
                                ImageView fingerprintButton,
                                ProgressBar loadingProgressBar,
                                Button loginButton,
                                CardView loginCard,
                                View networkStatusIndicator,
                                TextInputEditText passwordEditText,
                                TextInputLayout passwordInputLayout,
                                FloatingActionButton registerFab,
                                TextInputEditText usernameEditText,
                                TextInputLayout usernameInputLayout) {
        super(bindingComponent, root, localFieldCount);
        this.errorTextView = errorTextView;
        this.fingerprintButton = fingerprintButton;
        this.loadingProgressBar = loadingProgressBar;
        this.loginButton = loginButton;
        this.loginCard = loginCard;
        this.networkStatusIndicator = networkStatusIndicator;
        this.passwordEditText = passwordEditText;
        this.registerFab = registerFab;
        this.usernameEditText = usernameEditText;
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        // Inflates the layout detached from any parent. The subclass constructor maps the views
        // and schedules the first binding pass before the instance is returned.
        return new ActivityLoginBindingImpl(null, inflater.inflate(R.layout.activity_login, null, false));
    }
}
