package com.daldavio.sweepin;

import android.content.Intent;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.daldavio.sweepin.fragment.CommunityFragment;
import com.daldavio.sweepin.fragment.DashboardFragment;
import com.daldavio.sweepin.fragment.FavoritesFragment;
import com.daldavio.sweepin.fragment.LastReceivedFragment_;
import com.daldavio.sweepin.fragment.MyAccountFragment;
import com.daldavio.sweepin.util.MyPrefs_;
import com.pelrivia.sdk.PelriviaConfig;

/**
 * Main screen once signed in. The bottom tabs swap the feed, last received campaigns, favorites,
 * community and account fragments; the toolbar button opens the settings.
 */
public class DashboardActivity extends BaseActivity {

    protected MyPrefs_ myPrefs;

    protected Toolbar toolbar;

    protected ProgressBar spinner;

    protected TabLayout tabLayout;

    protected void setAfterViews() {
        setSupportActionBar(toolbar);

        // Starts the SDK service, or first its settings or location permission screen.
        PelriviaConfig.startSweepinConnect(this, true);
        // The splash screen and logout turn campaigns off, so they are turned back on here unless
        // the user chose do-not-disturb in the settings.
        if (!myPrefs.isDoNotDisturbOn().get()) {
            PelriviaConfig.disableAllCampaigns(this, false);
        }

        tabLayout.addTab(tabLayout.newTab().setText(R.string.dashboard_tab_feed));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.dashboard_tab_last_received));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.dashboard_tab_favorites));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.dashboard_tab_community));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.dashboard_tab_account));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                displayFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab is already selected when added, so its fragment is shown here.
        displayFragment(0);
    }

    /**
     * Each tab gets a new fragment that replaces the previous one. The feed sets its own bar colors
     * from its filters; the other tabs get the default ones.
     */
    private void displayFragment(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new LastReceivedFragment_();
                break;
            case 2:
                fragment = FavoritesFragment.newInstance();
                break;
            case 3:
                fragment = CommunityFragment.newInstance();
                break;
            case 4:
                fragment = MyAccountFragment.newInstance();
                break;
            default:
                fragment = DashboardFragment.newInstance();
                break;
        }
        if (position != 0) {
            setTopBarsColors(R.color.primary, R.color.color_primary_dark);
        }
        // A request of the replaced fragment may never hide the spinner, so it is hidden here.
        setSpinnerVisibility(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_dashboard, fragment).commit();
    }

    public void setSpinnerVisibility(boolean isVisible) {
        spinner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Both arguments are color resource ids: the first for the toolbar, the second
     * for the status bar.
     */
    public void setTopBarsColors(int barColor, int statusBarColor) {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, barColor));
        // Setting the status bar colour needs the LOLLIPOP window API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, statusBarColor));
        }
    }

    protected void displayParameters() {
        startActivity(new Intent(this, ParametersActivity_.class));
    }
}
