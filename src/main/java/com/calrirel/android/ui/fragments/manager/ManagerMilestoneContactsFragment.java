/*
 * Shows today's manager milestones as the list pane and opens the chosen person's contact details
 * as the detail pane, all through the ListDetailFragment hooks. It reuses the contact details
 * fragment and activity. The find methods recognise restored fragments by type and return null for
 * anything else.
 */
package com.calrirel.android.ui.fragments.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.calendar.MilestoneListItem;
import com.calrirel.android.employee.EmployeeListResult2;
import com.calrirel.android.employee.EmployeeSummary;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.details.ManagerContactDetailsActivity;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.details.ManagerContactDetailsFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.ui.fragments.manager2.ManagerMilestonesTodayFragment;

public class ManagerMilestoneContactsFragment extends ListDetailFragment<MilestoneListItem, EmployeeListResult2, EmployeeSummary> {

    public static ManagerMilestoneContactsFragment newInstance() {
        ManagerMilestoneContactsFragment fragment = new ManagerMilestoneContactsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Intent createDetailsIntent(Intent intent, String id, Bundle extras) {
        // Adds the id and always sets list_to_details to true; extras are ignored.
        intent.putExtra("id", id);
        intent.putExtra("list_to_details", true);
        return intent;
    }

    @Override
    public DataLoadFragment<EmployeeListResult2, EmployeeSummary> findDetailsFragment(Fragment fragment) {
        if (fragment instanceof ManagerContactDetailsFragment) {
            return (ManagerContactDetailsFragment)fragment;
        }
        return null;
    }

    @Override
    public BaseSelectableListFragment<MilestoneListItem> findListFragment(Fragment fragment) {
        if (fragment instanceof ManagerMilestonesTodayFragment) {
            return (ManagerMilestonesTodayFragment)fragment;
        }
        return null;
    }

    @Override
    protected DataLoadFragment<EmployeeListResult2, EmployeeSummary> createDetailsFragment(Bundle extras) {
        // The detail fragment is keyed by the list's current sub id, read with false, so the list
        // fragment must already exist. Loaders run on phones only.
        ManagerContactDetailsFragment fragment = ManagerContactDetailsFragment.newInstance(getListFragment().getSelectedSubId(false), true);
        fragment.setUseLoader(!isTablet());
        return fragment;
    }

    @Override
    protected BaseSelectableListFragment<MilestoneListItem> createListFragment() {
        // Created without arguments, so the device type does not affect the list pane.
        return ManagerMilestonesTodayFragment.newInstance();
    }

    @Override
    protected Class<? extends BaseActivity> getDetailsActivityClass(Bundle itemArgs) {
        return ManagerContactDetailsActivity.class;
    }

    @Override
    protected View getItemClickView(View v) {
        // Targets the person name view in milestone rows and falls back to the whole row when that
        // view is missing.
        View milestoneNameView = v.findViewById(R.id.manager_milestone_person_name);
        if (milestoneNameView != null) {
            v = milestoneNameView;
        } else {
            super.getItemClickView(v);
        }
        return v;
    }
}
