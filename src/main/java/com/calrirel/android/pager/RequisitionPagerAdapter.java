package com.calrirel.android.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.ui.callbacks.FragmentSwitcher;
import com.calrirel.android.ui.fragments.manager.BaseDetailFragment;
import com.calrirel.android.ui.fragments.manager.RecruiterRequisitionsFragment;

/**
 * Four requisition tabs: my pending, my open, all pending and all open, in that order. The pager
 * reopens at the tab of the saved show-only-mine flag and status; any other status opens the
 * pending tab of that group.
 */
public class RequisitionPagerAdapter extends BaseTabPagerAdapter {

    public RequisitionPagerAdapter(FragmentManager fm, FragmentSwitcher callbacks) {
        super(fm, callbacks);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public int findPositionOf(String what) {
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        boolean onlyMine = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE);
        RequisitionStatus status = PmPreferences.getRequisitionStatus(onlyMine);
        return (onlyMine ? 0 : 2) + (status == RequisitionStatus.Open ? 1 : 0);
    }

    @Override
    public Fragment createItem(int position) {
        BaseDetailFragment fragment = null;

        if (position >= 0 && position < getCount()) {
            boolean onlyMine = position < 2;
            RequisitionStatus status = (position % 2 == 0) ? RequisitionStatus.Pending : RequisitionStatus.Open;
            fragment = RecruiterRequisitionsFragment.newInstance(onlyMine, status);
        }

        // Positions outside 0..3 return null and get no listener.
        if (fragment != null) {
            fragment.setListener(callbacks);
        }

        return fragment;
    }
}
