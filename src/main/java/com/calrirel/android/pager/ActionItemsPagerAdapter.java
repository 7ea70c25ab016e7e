/*
 * Supplies a two-tab pager of action item lists: position 0 builds ActionItemListFragment with
 * false and is titled with the incomplete string, and position 1 passes true and is titled with
 * the completed string. Each created fragment gets the adapter's callbacks as its listener before
 * it is returned. findPositionOf always returns -1 and getCurrentPosition always returns 0.
 */
package com.calrirel.android.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.FragmentSwitcher;
import com.calrirel.android.ui.fragments.manager.ActionItemListFragment;
import com.calrirel.android.ui.fragments.manager.BaseDetailFragment;

public class ActionItemsPagerAdapter extends BaseTabPagerAdapter {

    public ActionItemsPagerAdapter(FragmentManager fm, FragmentSwitcher callbacks) {
        super(fm, callbacks);
    }

    @Override
    public int getCount() {
        return 2;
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
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return PmApplication.getInstance().getString(R.string.incomplete_action_items);
            case 1:
                return PmApplication.getInstance().getString(R.string.completed_action_items);
            default:
                // Positions other than 0 and 1 get whatever title the superclass gives.
                return super.getPageTitle(position);
        }
    }

    @Override
    public Fragment createItem(int position) {
        BaseDetailFragment fragment = null;

        switch (position) {
            case 0:
                fragment = ActionItemListFragment.newInstance(false);
                break;
            case 1:
                fragment = ActionItemListFragment.newInstance(true);
                break;
        }

        // Any position other than 0 or 1 leaves fragment null, so null is returned and no listener
        // is set.
        if (fragment != null) {
            fragment.setListener(callbacks);
        }

        return fragment;
    }
}
