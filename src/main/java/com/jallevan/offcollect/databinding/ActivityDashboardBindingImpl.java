/*
 * Supplies the concrete ViewDataBinding behind the dashboard binding. A static table maps each
 * view id to a slot, mapBindings fills an array of views by those slots, and the private
 * constructor casts each slot into the parent's constructor. No variables or observable fields are
 * bound, so setVariable and onFieldChange always return false, and executeBindings does nothing
 * but clear the dirty flags. mDirtyFlags is read and written under the instance lock.
 * hasPendingBindings reports on it, and invalidateAll and the constructor set it before calling
 * requestRebind.
 */
package com.jallevan.offcollect.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jallevan.offcollect.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

public class ActivityDashboardBindingImpl extends ActivityDashboardBinding {

    /**
     * Shared by all instances and filled once by the static block. The slot numbers must match the
     * indexes read in the private constructor; for example, R.id.farmersCard maps to 13, and
     * bindings[13] becomes farmersCard.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts as -1, with all bits set, and is overwritten with 1 in the constructor. A value of 0
     * means no binding pass is pending.
     */
    public long mDirtyFlags = -1L;

    // View ids mapped to their slot in the bindings array
    static {
        sViewsWithIds.put(R.id.appBarLayout, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.hamburgerMenu, 3);
        sViewsWithIds.put(R.id.appLogo, 4);
        sViewsWithIds.put(R.id.pageTitle, 5);
        sViewsWithIds.put(R.id.notificationIcon, 6);
        sViewsWithIds.put(R.id.notificationBadge, 7);
        sViewsWithIds.put(R.id.profileIcon, 8);
        sViewsWithIds.put(R.id.welcomeAgentTextView, 9);
        sViewsWithIds.put(R.id.orgNameTextView, 10);
        sViewsWithIds.put(R.id.statusIcon, 11);
        sViewsWithIds.put(R.id.statusTextView, 12);
        sViewsWithIds.put(R.id.farmersCard, 13);
        sViewsWithIds.put(R.id.farmersCardText, 14);
        sViewsWithIds.put(R.id.productsCard, 15);
        sViewsWithIds.put(R.id.productsCardText, 16);
        sViewsWithIds.put(R.id.logsCard, 17);
        sViewsWithIds.put(R.id.weatherCard, 18);
        sViewsWithIds.put(R.id.weatherCardText, 19);
        sViewsWithIds.put(R.id.surveysCard, 20);
        sViewsWithIds.put(R.id.serverSurveyCountText, 21);
        sViewsWithIds.put(R.id.quickStatsText, 22);
        sViewsWithIds.put(R.id.refreshFab, 23);
        sViewsWithIds.put(R.id.syncFab, 24);
        sViewsWithIds.put(R.id.navView, 25);
    }

    public ActivityDashboardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 26 is the array size: slots 1 to 25 come from the id table, and slot 0 is cast to
        // DrawerLayout by the private constructor and becomes drawerLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, null, sViewsWithIds));
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // Clearing under the lock means a later hasPendingBindings call sees 0 and returns
            // false.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        // The flag is set before requesting a rebind, so hasPendingBindings already reports true
        // while the pass is still queued.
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

    private ActivityDashboardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppBarLayout) bindings[1]
                , (ImageView) bindings[4]
                , (DrawerLayout) bindings[0]
                , (CardView) bindings[13]
                , (TextView) bindings[14]
                , (ImageView) bindings[3]
                , (CardView) bindings[17]
                , (NavigationView) bindings[25]
                , (TextView) bindings[7]
                , (ImageView) bindings[6]
                , (TextView) bindings[10]
                , (TextView) bindings[5]
                , (CardView) bindings[15]
                , (TextView) bindings[16]
                , (ImageView) bindings[8]
                , (TextView) bindings[22]
                , (FloatingActionButton) bindings[23]
                , (TextView) bindings[21]
                , (ImageView) bindings[11]
                , (TextView) bindings[12]
                , (CardView) bindings[20]
                , (FloatingActionButton) bindings[24]
                , (Toolbar) bindings[2]
                , (CardView) bindings[18]
                , (TextView) bindings[19]
                , (TextView) bindings[9]);
        // Clears the tag on the drawer view, slot 0, after the parent constructor has stored all
        // the views.
        this.drawerLayout.setTag(null);
        // Tagging the root with this binding lets the data binding library find the binding again
        // from the view.
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }
}
