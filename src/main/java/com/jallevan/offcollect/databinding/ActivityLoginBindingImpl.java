/*
 * Backs the login binding. A static table gives each view id a slot, mapBindings fills a 12-entry
 * array by those slots, and the private constructor casts the slots into the parent constructor.
 * With no variables or observed fields, executeBindings only clears mDirtyFlags. invalidateAll and
 * the constructor set that flag to 1 before calling requestRebind, and hasPendingBindings checks
 * it under the instance lock.
 */
package com.jallevan.offcollect.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.jallevan.offcollect.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ActivityLoginBindingImpl extends ActivityLoginBinding {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Begins as -1 and is reset to 1 in the constructor; any nonzero value makes
     * hasPendingBindings return true.
     */
    public long mDirtyFlags = -1L;

    // View ids mapped to their slot in the bindings array
    static {
        sViewsWithIds.put(R.id.loginCard, 1);
        sViewsWithIds.put(R.id.networkStatusIndicator, 2);
        sViewsWithIds.put(R.id.usernameInputLayout, 3);
        sViewsWithIds.put(R.id.usernameEditText, 4);
        sViewsWithIds.put(R.id.passwordInputLayout, 5);
        sViewsWithIds.put(R.id.passwordEditText, 6);
        sViewsWithIds.put(R.id.loginButton, 7);
        sViewsWithIds.put(R.id.fingerprintButton, 8);
        sViewsWithIds.put(R.id.errorTextView, 9);
        sViewsWithIds.put(R.id.loadingProgressBar, 10);
        sViewsWithIds.put(R.id.registerFab, 11);
    }

    public ActivityLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the highest slot in the table, 11, plus one for slot 0, which the private
        // constructor casts to ConstraintLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable id is handled, so every call reports that the variable was not set.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each cast index comes from the id table; for example, R.id.loginButton maps to 7, so
     * bindings[7] becomes loginButton. After the parent constructor runs, the tag on slot 0 is
     * cleared.
     */
    private ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[9]
                , (ImageView) bindings[8]
                , (ProgressBar) bindings[10]
                , (Button) bindings[7]
                , (CardView) bindings[1]
                , (View) bindings[2]
                , (TextInputEditText) bindings[6]
                , (TextInputLayout) bindings[5]
                , (FloatingActionButton) bindings[11]
                , (TextInputEditText) bindings[4]
                , (TextInputLayout) bindings[3]);
        ((ConstraintLayout) bindings[0])
                .setTag(null);
        // Tagging the root with this binding lets the data binding library find the binding again
        // from the view.
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
}
