/*
 * Supplies the requisition screen's tabs, each a RecruiterRequisitionsFragment built from an
 * only-mine flag and a status, and picks the starting tab from the saved filter preferences. No
 * tab can be found by name, since findPositionOf always reports -1.
 */
package com.calrirel.android.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.ui.callbacks.FragmentSwitcher;
import com.calrirel.android.ui.fragments.manager.BaseDetailFragment;
import com.calrirel.android.ui.fragments.manager.RecruiterRequisitionsFragment;

/**
 * Four fixed requisition tabs: my pending at 0, my open at 1, all pending at 2 and all open at 3;
 * getPageTitle, createItem and getCurrentPosition must keep the same order.
 */
public class RequisitionPagerAdapter extends BaseTabPagerAdapter {

    public RequisitionPagerAdapter(FragmentManager fm, FragmentSwitcher callbacks) {
        super(fm, callbacks);
    }

    @Override
    public int getCount() {
        // A fixed count that must match the cases handled by getPageTitle and createItem.
        return 4;
    }

    @Override
    public int findPositionOf(String what) {
        return -1;
    }

    /**
     * The tab of the saved filter: the "only mine" flag, then the status saved for that flag.
     */
    @Override
    public int getCurrentPosition() {
        boolean mine = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE);
        RequisitionStatus status = PmPreferences.getRequisitionStatus(mine);
        // Mine selects the first pair (0, 1) and otherwise the second (2, 3); Open adds one. For
        // example, mine false with status Open gives 2 + 1 = 3, all open. Any status other than
        // Open maps to the pending tab.
        return (mine ? 0 : 2) + (status == RequisitionStatus.Open ? 1 : 0);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return PmApplication.getInstance().getString(R.string.rcr_requisitions_my_pending);
            case 1:
                return PmApplication.getInstance().getString(R.string.rcr_requisitions_my_open);
            case 2:
                return PmApplication.getInstance().getString(R.string.rcr_requisitions_all_pending);
            case 3:
                return PmApplication.getInstance().getString(R.string.rcr_requisitions_all_open);
            default:
                // Positions outside the four tabs fall back to the base adapter's title.
                return super.getPageTitle(position);
        }
    }

    @Override
    public Fragment createItem(int position) {
        BaseDetailFragment fragment = null;

        switch (position) {
            case 0:
                // Each tab's flag and status are the same pairs that getCurrentPosition maps back
                // from the preferences.
                fragment = RecruiterRequisitionsFragment.newInstance(true, RequisitionStatus.Pending);
                break;
            case 1:
                fragment = RecruiterRequisitionsFragment.newInstance(true, RequisitionStatus.Open);
                break;
            case 2:
                fragment = RecruiterRequisitionsFragment.newInstance(false, RequisitionStatus.Pending);
                break;
            case 3:
                fragment = RecruiterRequisitionsFragment.newInstance(false, RequisitionStatus.Open);
                break;
        }

        // Positions outside 0..3 return null and get no listener.
        if (fragment != null) {
            // callbacks comes from BaseTabPagerAdapter and is handed to each new tab fragment.
            fragment.setListener(callbacks);
        }

        return fragment;
    }
}
