/*
 * Four fixed tabs: courses, completed courses, assignments and completed assignments. getPageTitle
 * and createItem both map positions 0 to 3 in that order, and getCurrentPosition maps the TabType
 * remembered in PmPreferences onto the same order. Positions outside 0 to 3 get an empty title and
 * a null fragment, and a remembered tab that matches none of the four resumes on 0.
 */
package com.calrirel.android.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.TabType;
import com.calrirel.android.ui.callbacks.FragmentSwitcher;
import com.calrirel.android.ui.fragments.manager.BaseDetailFragment;
import com.calrirel.android.ui.fragments.manager.ManagerAssignmentCompletedFragment;
import com.calrirel.android.ui.fragments.manager.ManagerAssignmentFragment;
import com.calrirel.android.ui.fragments.manager.ManagerCourseCompletedFragment;
import com.calrirel.android.ui.fragments.manager.ManagerCourseFragment;

/**
 * Provides the course and assignment tabs of the Learn section in the manager app.
 */
public class LearnPagerAdapter extends BaseTabPagerAdapter {

    public LearnPagerAdapter(FragmentManager fm, FragmentSwitcher callbacks) {
        super(fm, callbacks);
    }

    @Override
    public int getCount() {
        // courses, completed courses, assignments and completed assignments
        return 4;
    }

    @Override
    public int findPositionOf(String what) {
        // doesn't apply to this adapter
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        int position = 0;

        // Each remembered type maps to its fixed index, e.g. MANAGER_LEARN_ASSIGNMENTS gives 2;
        // any other value, including null, keeps 0.
        TabType resumeTabType = PmPreferences.getLearnLastTab();
        if (resumeTabType == TabType.MANAGER_LEARN_COURSES) {
            position = 0;
        } else if (resumeTabType == TabType.MANAGER_LEARN_COURSES_COMPLETED) {
            position = 1;
        } else if (resumeTabType == TabType.MANAGER_LEARN_ASSIGNMENTS) {
            position = 2;
        } else if (resumeTabType == TabType.MANAGER_LEARN_ASSIGNMENTS_COMPLETED) {
            position = 3;
        }

        return position;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Starts as an empty string rather than null, so an out-of-range position still gets a
        // non-null title.
        CharSequence title = "";

        if (position == 0) {
            title = PmApplication.getInstance().getString(R.string.courses);
        } else if (position == 1) {
            title = PmApplication.getInstance().getString(R.string.courses_done);
        } else if (position == 2) {
            title = PmApplication.getInstance().getString(R.string.assignments);
        } else if (position == 3) {
            title = PmApplication.getInstance().getString(R.string.assignments_done);
        }

        return title;
    }

    @Override
    public Fragment createItem(int position) {
        BaseDetailFragment fragment = null;

        if (position == 0) {
            fragment = ManagerCourseFragment.newInstance();
        } else if (position == 1) {
            fragment = ManagerCourseCompletedFragment.newInstance();
        } else if (position == 2) {
            fragment = ManagerAssignmentFragment.newInstance();
        } else if (position == 3) {
            fragment = ManagerAssignmentCompletedFragment.newInstance();
        }

        // Only a fragment that was actually built is wired to callbacks; position 4 or beyond
        // returns null.
        if (fragment != null) {
            fragment.setListener(callbacks);
        }

        return fragment;
    }
}
