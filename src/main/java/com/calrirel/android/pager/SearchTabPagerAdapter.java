/*
 * Single-tab pager for ManagerMilestonesFragment, built with the pageKey given to the constructor.
 * The key is handed over only once, because createItem clears it after use, so a fragment built
 * again at position 0 receives null instead. findPositionOf returns -1 and getCurrentPosition
 * returns 0.
 */
package com.calrirel.android.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calrirel.android.ui.callbacks.FragmentSwitcher;
import com.calrirel.android.ui.fragments.manager.BaseDetailFragment;
import com.calrirel.android.ui.fragments.manager.ManagerMilestonesFragment;

public class SearchTabPagerAdapter extends BaseTabPagerAdapter {
    private String pageKey;

    public SearchTabPagerAdapter(FragmentManager fm, FragmentSwitcher callbacks, String pageKey) {
        super(fm, callbacks);
        this.pageKey = pageKey;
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
                fragment = ManagerMilestonesFragment.newInstance(pageKey);
                // Clearing here means only the first fragment created gets the constructor's key.
                pageKey = null;
                break;
        }

        if (fragment != null) {
            fragment.setListener(callbacks);
        }

        return fragment;
    }
}
