package com.calrirel.android.ui.activities.toplevel.tab;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.DefaultStore;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.TabType;
import com.calrirel.android.pager.BaseTabPagerAdapter;
import com.calrirel.android.pager.ManagerHomePagerAdapter;
import com.calrirel.android.ui.callbacks.HomeController;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.fragments.manager.ManagerDashboardFragment;
import com.calrirel.android.ui.fragments.manager.ManagerOptionsFragment;
import com.calrirel.android.ui.fragments.managerhome.ManagerHomeDashboardFragment;
import com.calrirel.android.ui.widgets.drawer.ManagerHomeOptionsView;

import java.util.Observable;

/**
 * Manager home tab screen. The drawer contents follow the last selected tab stored in preferences.
 */
public class ManagerHomeActivity extends ManagerTabActivity {

    @Override
    protected BaseTabPagerAdapter createPagerAdapter(FragmentManager fragmentManager) {
        return new ManagerHomePagerAdapter(fragmentManager, this);
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (isRightDrawerClosed() && titleBar != null)
            titleBar.setTitle(getString(R.string.home));
    }

    /**
     * With no master fragment, the current tab is restored instead. The dashboard enables the
     * drawer in single-pane layout, and the options tab disables it. Either one stores its tab
     * type. For any other fragment, useActivityDrawer and the stored tab stay as they were.
     */
    @Override
    public void onPageSelected(int position) {
        HomeController homeController = getMasterFragment();
        if (homeController != null) {
            //set drawer lock/unlock state
            //reset selected tab type
            TabType tabType = null;
            if (homeController instanceof ManagerDashboardFragment) {
                useActivityDrawer = !isTablet;
                tabType = TabType.MANAGER_HOME_DASHBOARD;
                Localytics.tagEvent("MANAGER_HOME_TAB_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
            } else if (homeController instanceof ManagerOptionsFragment) {
                useActivityDrawer = false;
                tabType = TabType.MANAGER_HOME_APPLICANTS;
                Localytics.tagEvent("MANAGER_APPLICANTS_TAB_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
            }
            // The tab type is stored before setupDrawer runs, because setupDrawer reads the stored
            // value rather than the live fragment.
            if (tabType != null) {
                PmPreferences.setHomeLastTab(tabType);
            }

            //update drawer to be in sync with the currently selected tab
            refreshDrawers();
        }
        else{
            restoreCurrentTab();
        }

        super.onPageSelected(position);
    }

    /**
     * In single-pane layout, only the dashboard tab gets an options view; any other stored tab
     * leaves the drawer empty. In two-pane layout the drawer is left as it is.
     */
    @Override
    public void refreshDrawers() {
        if (!isTablet) {
            //remove old views
            ViewGroup drawer = findViewById(R.id.drawer_right);
            drawer.removeAllViews();

            //reset drawer according to the selected tab
            TabType tabType = PmPreferences.getHomeLastTab();
            if (tabType == TabType.MANAGER_HOME_DASHBOARD) {
                ManagerHomeOptionsView managerHomeOptionsView = new ManagerHomeOptionsView(this, null);
                managerHomeOptionsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                managerHomeOptionsView.setId(R.id.activity_settings_drawer);
                drawer.addView(managerHomeOptionsView);
            }
        }

        super.refreshDrawers();
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int error, int errorAction, String action) {

        // Only the dashboard's no-permissions error is shown here. Every other error reaches only
        // the base class.
        if (fragment.getClass().equals(ManagerHomeDashboardFragment.class)) {
            if (error == R.string.no_permissions) {
                showAlertWithTitle(R.string.home, R.string.no_permissions, errorAction, action);
            }
        }

        super.onFragmentRequestSent(fragment, error, errorAction, action);
    }

    /**
     * Nothing to reload on this screen.
     */
    @Override
    protected void reloadContent() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TabType lastTab = PmPreferences.getHomeLastTab();
        // This reads the same stored tab as setupDrawer, so the drawer's enabled state matches its
        // contents at creation.
        useActivityDrawer = !isTablet && lastTab == TabType.MANAGER_HOME_DASHBOARD;

    }

    /**
     * For DefaultStore changes, prepareAllToLeave runs on the UI thread in onPostExecute after the empty
     * background step returns. pagerAdapter must not be null by then. Other observables reach only
     * the base class.
     */
    @Override
    public void update(Observable observable, final Object o) {
        if (observable instanceof DefaultStore) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AsyncTask<Void, Void, Long>() {
                        @Override
                        protected Long doInBackground(Void... params) {
                            return 0L;
                        }

                        @Override
                        protected void onPostExecute(Long aLong) {
                            pagerAdapter.prepareAllToLeave();
                        }

                    }.execute();
                }
            });
        }
        super.update(observable, o);
    }

}
