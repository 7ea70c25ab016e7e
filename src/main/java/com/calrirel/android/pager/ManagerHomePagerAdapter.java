/*
 * Builds up to two tabs, and each depends on a ManagerSession check called with true: the
 * dashboard needs manager access, and the applicants tab needs permission to view job
 * applications. getCount, getPageTitle and createItem run the checks again on each call, so the
 * tab set follows the session at that moment. The applicants tab is a ManagerOptionsFragment, and
 * getCurrentPosition turns the remembered home tab into a position that matches the tabs present.
 */
package com.calrirel.android.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.TabType;
import com.calrirel.android.session.ManagerSession;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.FragmentSwitcher;
import com.calrirel.android.ui.fragments.manager.BaseDetailFragment;
import com.calrirel.android.ui.fragments.manager.ManagerDashboardFragment;
import com.calrirel.android.ui.fragments.manager.ManagerOptionsFragment;

/**
 * Provides fragments for the Home section of the mobile manager app
 */
public class ManagerHomePagerAdapter extends BaseTabPagerAdapter {

    /**
     * Initializes the tab set for this type of page
     *
     * @param fm        the fragment manager for the pager's fragments
     * @param callbacks the listener handed to each tab fragment
     */
    public ManagerHomePagerAdapter(FragmentManager fm, FragmentSwitcher callbacks) {
        super(fm, callbacks);
    }

    @Override
    public int getCount() {
        // Count is 0, 1 or 2: e.g. manager enabled without job applications gives 1 (the dashboard
        // only), and the reverse also gives 1, with applicants moved to position 0.
        int count = 0;

        if (ManagerSession.getInstance().isManagerEnabled(true)) {
            ++count;    // one for the dashboard tab
        }
        if (ManagerSession.getInstance().canViewJobApplications(true)) {
            ++count;
        }

        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = null;

        // When manager access is off, there is no dashboard and position 0 becomes the applicants
        // tab.
        switch (position) {
            case 0:
                if (ManagerSession.getInstance().isManagerEnabled(true)) {
                    title = PmApplication.getInstance().getString(R.string.home);
                } else {
                    title = PmApplication.getInstance().getString(R.string.applicants);
                }
                break;
            // Position 1 is a real tab only when both checks pass and getCount is 2.
            case 1:
                if (ManagerSession.getInstance().canViewJobApplications(true)) {
                    title = PmApplication.getInstance().getString(R.string.applicants);
                }
                break;
            default:
                title = super.getPageTitle(position);
                break;
        }

        return title;
    }

    @Override
    public Fragment createItem(int position) {
        BaseDetailFragment fragment = null;

        switch (position) {
            // Matches getPageTitle: the applicants fragment takes slot 0 when there is no
            // dashboard.
            case 0:
                if (ManagerSession.getInstance().isManagerEnabled(true)) {
                    fragment = ManagerDashboardFragment.newInstance();
                } else {
                    fragment = ManagerOptionsFragment.newInstance();
                }
                break;
            case 1:
                if (ManagerSession.getInstance().canViewJobApplications(true)) {
                    fragment = ManagerOptionsFragment.newInstance();
                }
                break;
        }

        if (fragment != null) {
            fragment.setListener(callbacks);
        }

        return fragment;
    }

    @Override
    public int getCurrentPosition() {
        int position = 0;

        // A remembered applicants tab resumes on 1 only when both tabs exist; without the
        // dashboard, applicants sits at 0, so any other case stays on 0.
        TabType resumeTabType = PmPreferences.getHomeLastTab();
        if (resumeTabType == TabType.MANAGER_HOME_DASHBOARD) {
            position = 0;
        } else if (resumeTabType == TabType.MANAGER_HOME_APPLICANTS) {
            // the applicants tab is only shown when job applications may be viewed
            if (UserContextManager.getManagerContext().canViewJobApplications(true)
                    && ManagerSession.getInstance().isManagerEnabled(true)) {
                position = 1;
            }
        }

        return position;
    }

    /**
     * No tab here is looked up by key.
     */
    @Override
    public int findPositionOf(String what) {
        return -1;
    }
}
