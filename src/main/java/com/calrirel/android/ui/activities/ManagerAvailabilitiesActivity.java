package com.calrirel.android.ui.activities;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calrirel.android.R;
import com.calrirel.android.pager.BaseTabPagerAdapter;
import com.calrirel.android.ui.activities.toplevel.tab.TabActivity;
import com.calrirel.android.ui.callbacks.HomeController;
import com.calrirel.android.ui.fragments.manager.ManagerAvailabilityFragment;

/**
 * One employee's availabilities, for the person in the "person_id" extra: the list, and its
 * details for viewing and editing.
 */
public class ManagerAvailabilitiesActivity extends TabActivity {

    /**
     * A single page holding the person's availability list and details.
     */
    @Override
    protected BaseTabPagerAdapter createPagerAdapter(FragmentManager fragmentManager) {
        final String personId = getIntent().getStringExtra("person_id");
        return new BaseTabPagerAdapter(fragmentManager, this) {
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
                ManagerAvailabilityFragment fragment = null;
                if (position == 0) {
                    fragment = ManagerAvailabilityFragment.newInstance(personId);
                    fragment.setListener(callbacks);
                }
                return fragment;
            }
        };
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (isRightDrawerClosed() && titleBar != null)
            titleBar.setTitle(getString(R.string.availability));
    }

    /**
     * The details activity, opened with request code 1 on phones, reports a saved edit with result
     * code 100: the update is shown and the list is loaded again, as after a save in the pane.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 100) {
            HomeController masterFragment = getMasterFragment();
            if (masterFragment instanceof ManagerAvailabilityFragment) {
                ((ManagerAvailabilityFragment) masterFragment).showUpdateSuccess();
                ((ManagerAvailabilityFragment) masterFragment).reloadDetails();
            }
        }
    }
}
