/*
 * Single-tab pager for the employee contact list: position 0 builds EmployeeContactListFragment
 * and sets the adapter's callbacks as its listener. It has no keyed tabs, so findPositionOf
 * returns -1, and getCurrentPosition is fixed at 0.
 */
package com.calrirel.android.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calrirel.android.ui.callbacks.FragmentSwitcher;
import com.calrirel.android.ui.fragments.manager.BaseDetailFragment;
import com.calrirel.android.ui.fragments.manager.EmployeeContactListFragment;

public class BasicTabPagerAdapter extends BaseTabPagerAdapter {

    public BasicTabPagerAdapter(FragmentManager fm, FragmentSwitcher callbacks) {
        super(fm, callbacks);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public int findPositionOf(String what) {
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public Fragment createItem(int position) {
        BaseDetailFragment fragment = null;

        switch (position) {
            case 0:
                fragment = EmployeeContactListFragment.newInstance();
                break;
        }

        // Any other position gives null, with no listener set.
        if (fragment != null) {
            fragment.setListener(callbacks);
        }

        return fragment;
    }
}
