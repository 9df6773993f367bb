/*
 * Declares typed, public final fields for the views of a drawer-based layout, plus a static
 * inflate that builds that layout and returns a concrete subclass instance. The subclass locates
 * each view and feeds the views into this constructor, which passes the binding plumbing to
 * ViewDataBinding and copies the views into fields. One view, the connectivity banner, is found
 * here by id instead. The class is abstract, so every caller of inflate receives the concrete
 * subclass, typed as this base.
 */
package com.jallevan.offcollect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.jallevan.offcollect.R;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

public abstract class ActivityDashboardBinding extends ViewDataBinding {

    public final AppBarLayout appBarLayout;
    public final DrawerLayout drawerLayout;
    public final CardView farmersCard;
    public final TextView farmersCardText;
    public final ImageView hamburgerMenu;
    public final CardView logsCard;
    public final NavigationView navView;
    public final ImageView notificationIcon;
    public final TextView orgNameTextView;
    public final TextView pageTitle;
    public final CardView productsCard;
    public final TextView productsCardText;
    public final ImageView profileIcon;
    public final TextView quickStatsText;
    public final FloatingActionButton refreshFab;
    public final TextView serverSurveyCountText;
    public final ImageView statusIcon;
    public final TextView statusTextView;
    public final CardView surveysCard;
    public final FloatingActionButton syncFab;
    public final Toolbar toolbar;
    public final CardView weatherCard;
    public final TextView weatherCardText;
    public final TextView welcomeAgentTextView;
    /**
     * Unlike the other fields, this one is not a constructor argument but is looked up in the
     * constructor body. It is null if the inflated layout has no view with that id.
     */
    public final TextView connectivityBanner;

    /**
     * Arguments arrive in the order the subclass lists them, so the parameter order here and the
     * order of casts there must stay in step. Swapping two TextView parameters would still
     * compile, yet it would wire each field to the wrong view.
     */
    public ActivityDashboardBinding(Object bindingComponent, View root, int localFieldCount,
                                    AppBarLayout appBarLayout,
                                    ImageView appLogo,
                                    DrawerLayout drawerLayout,
                                    CardView farmersCard,
                                    TextView farmersCardText,
                                    ImageView hamburgerMenu,
                                    CardView logsCard,
                                    NavigationView navView,
                                    TextView notificationBadge,
                                    ImageView notificationIcon,
                                    TextView orgNameTextView,
                                    TextView pageTitle,
                                    CardView productsCard,
                                    TextView productsCardText,
                                    ImageView profileIcon,
                                    TextView quickStatsText,
                                    FloatingActionButton refreshFab,
                                    TextView serverSurveyCountText,
                                    ImageView statusIcon,
                                    TextView statusTextView,
                                    CardView surveysCard,
                                    FloatingActionButton syncFab,
                                    Toolbar toolbar,
                                    CardView weatherCard,
                                    TextView weatherCardText,
                                    TextView welcomeAgentTextView) {
        // Java requires the super call first. ViewDataBinding keeps the root and the count of
        // observed fields, which the subclass passes as 0.
        super(bindingComponent, root, localFieldCount);
        // findViewById searches root and everything below it, so the banner may sit at any depth.
        // The lookup does not depend on the assignments that follow.
        this.connectivityBanner = root.findViewById(R.id.connectivityBanner);
        this.appBarLayout = appBarLayout;
        this.drawerLayout = drawerLayout;
        this.farmersCard = farmersCard;
        this.farmersCardText = farmersCardText;
        this.hamburgerMenu = hamburgerMenu;
        this.logsCard = logsCard;
        this.navView = navView;
        this.notificationIcon = notificationIcon;
        this.orgNameTextView = orgNameTextView;
        this.pageTitle = pageTitle;
        this.productsCard = productsCard;
        this.productsCardText = productsCardText;
        this.profileIcon = profileIcon;
        this.quickStatsText = quickStatsText;
        this.refreshFab = refreshFab;
        this.serverSurveyCountText = serverSurveyCountText;
        this.statusIcon = statusIcon;
        this.statusTextView = statusTextView;
        this.surveysCard = surveysCard;
        this.syncFab = syncFab;
        this.toolbar = toolbar;
        this.weatherCard = weatherCard;
        this.weatherCardText = weatherCardText;
        this.welcomeAgentTextView = welcomeAgentTextView;
    }

    public static ActivityDashboardBinding inflate(LayoutInflater inflater) {
        // Passing null as parent with attachToParent false yields a detached view tree. The
        // subclass constructor then maps its views, tags the root and schedules a first binding
        // pass before this returns.
        return new ActivityDashboardBindingImpl(null, inflater.inflate(R.layout.activity_dashboard, null, false));
    }
}
