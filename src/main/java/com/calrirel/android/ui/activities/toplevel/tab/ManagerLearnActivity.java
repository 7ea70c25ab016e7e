package com.calrirel.android.ui.activities.toplevel.tab;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calrirel.android.R;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.TabType;
import com.calrirel.android.pager.BaseTabPagerAdapter;
import com.calrirel.android.pager.LearnPagerAdapter;
import com.calrirel.android.ui.widgets.drawer.ManagerAssignmentsCompletedOptionsView;
import com.calrirel.android.ui.widgets.drawer.ManagerAssignmentsOptionsView;
import com.calrirel.android.ui.widgets.drawer.ManagerCoursesCompletedOptionsView;
import com.calrirel.android.ui.widgets.drawer.ManagerCoursesOptionsView;

/**
 * Manager Learn tab screen: courses, completed courses, assignments and completed assignments. The
 * selected tab is stored in preferences, and the drawer shows that tab's options.
 */
public class ManagerLearnActivity extends ManagerTabActivity {

    @Override
    protected BaseTabPagerAdapter createPagerAdapter(FragmentManager fragmentManager) {
        return new LearnPagerAdapter(fragmentManager, this);
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (isRightDrawerClosed() && titleBar != null)
            titleBar.setTitle(getString(R.string.learn));
    }

    /**
     * The positions follow LearnPagerAdapter: courses, completed courses, assignments, completed
     * assignments. The tab type is stored before setupDrawer runs, because setupDrawer reads it.
     */
    @Override
    public void onPageSelected(int position) {
        TabType tabType = null;
        if (position == 0) {
            tabType = TabType.MANAGER_LEARN_COURSES;
        } else if (position == 1) {
            tabType = TabType.MANAGER_LEARN_COURSES_COMPLETED;
        } else if (position == 2) {
            tabType = TabType.MANAGER_LEARN_ASSIGNMENTS;
        } else if (position == 3) {
            tabType = TabType.MANAGER_LEARN_ASSIGNMENTS_COMPLETED;
        }
        if (tabType != null) {
            PmPreferences.setLearnLastTab(tabType);
            refreshDrawers();
        }
        super.onPageSelected(position);
    }

    /**
     * In single-pane layout, the right drawer gets the options view of the stored tab. In two-pane
     * layout the drawer is left as it is.
     */
    @Override
    public void refreshDrawers() {
        if (!isTablet) {
            LinearLayout optionsView;
            TabType tabType = PmPreferences.getLearnLastTab();
            if (tabType == TabType.MANAGER_LEARN_COURSES_COMPLETED) {
                optionsView = new ManagerCoursesCompletedOptionsView(this, null);
            } else if (tabType == TabType.MANAGER_LEARN_ASSIGNMENTS) {
                optionsView = new ManagerAssignmentsOptionsView(this, null);
            } else if (tabType == TabType.MANAGER_LEARN_ASSIGNMENTS_COMPLETED) {
                optionsView = new ManagerAssignmentsCompletedOptionsView(this, null);
            } else {
                optionsView = new ManagerCoursesOptionsView(this, null);
            }
            showOptionsDrawer(optionsView);
        }
        super.refreshDrawers();
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int error, int errorAction, String action) {
        showRequestFailure(R.string.learn, fragment, error, errorAction, action);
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

        // The drawer is usable only in single-pane layout.
        useActivityDrawer = !isTablet;
    }
}
