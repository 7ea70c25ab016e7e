package com.calrirel.android.ui.activities.toplevel.tab;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calrirel.android.R;
import com.calrirel.android.pager.BaseTabPagerAdapter;
import com.calrirel.android.pager.SearchTabPagerAdapter;

/**
 * Manager milestones calendar tab screen. A "SELECTED_DATE" extra (year-month-day) opens the
 * calendar on that date.
 */
public class ManagerMilestonesCalendarActivity extends ManagerTabActivity {

    @Override
    protected BaseTabPagerAdapter createPagerAdapter(FragmentManager fragmentManager) {
        return new SearchTabPagerAdapter(fragmentManager, this, getIntent().getStringExtra("SELECTED_DATE"));
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (isRightDrawerClosed() && titleBar != null)
            titleBar.setTitle(getString(R.string.manager_milestones));
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int error, int errorAction, String action) {
        showRequestFailure(R.string.manager_milestones, fragment, error, errorAction, action);
    }

    /**
     * Nothing to reload on this screen.
     */
    @Override
    protected void reloadContent() {
    }
}
