/*
 * Connects a milestone calendar as the list pane to a milestone details pane through
 * ListDetailFragment. A date preset passed to newInstance is kept in the arguments under
 * SELECTED_DATE, handed to the first calendar fragment created and then cleared. The details
 * fragment is built from the calendar's current selection.
 */
package com.calrirel.android.ui.fragments.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.calendar.GroupedItems;
import com.calrirel.android.calendar.MilestoneWindowResult;
import com.calrirel.android.calendar.MonthMarks;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.details.ManagerMilestonesDetailsActivity;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.details.ManagerMilestonesCalendarDetailsFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.ui.fragments.manager2.ManagerMilestonesCalendarFragment;

public class ManagerMilestonesFragment extends ListDetailFragment<MonthMarks, MilestoneWindowResult, GroupedItems> {

    public static ManagerMilestonesFragment newInstance(String presetDate) {
        ManagerMilestonesFragment fragment = new ManagerMilestonesFragment();
        Bundle args = new Bundle();
        args.putString("SELECTED_DATE", presetDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Intent createDetailsIntent(Intent intent, String id, Bundle extras) {
        // Adds the id and sets list_to_details to true; extras are not used.
        intent.putExtra("id", id);
        intent.putExtra("list_to_details", true);
        return intent;
    }

    @Override
    public DataLoadFragment<MilestoneWindowResult, GroupedItems> findDetailsFragment(Fragment fragment) {
        if (fragment instanceof ManagerMilestonesCalendarDetailsFragment) {
            return (ManagerMilestonesCalendarDetailsFragment)fragment;
        }
        return null;
    }

    @Override
    public BaseSelectableListFragment<MonthMarks> findListFragment(Fragment fragment) {
        if (fragment instanceof ManagerMilestonesCalendarFragment) {
            return (ManagerMilestonesCalendarFragment)fragment;
        }
        return null;
    }

    @Override
    protected DataLoadFragment<MilestoneWindowResult, GroupedItems> createDetailsFragment(Bundle extras) {
        // Reads the selection with getSelectedSubId(true), so the list fragment must exist first.
        // Loaders run on phones only.
        ManagerMilestonesCalendarDetailsFragment fragment = ManagerMilestonesCalendarDetailsFragment.newInstance(getListFragment().getSelectedSubId(true));
        fragment.setUseLoader(!isTablet());
        return fragment;
    }

    @Override
    protected BaseSelectableListFragment<MonthMarks> createListFragment() {
        // getArguments() must be non-null here; newInstance always sets them.
        ManagerMilestonesCalendarFragment selectableListFragment =
                ManagerMilestonesCalendarFragment.newInstance(getArguments().getString("SELECTED_DATE"));
        // Clearing the key makes the preset apply once: any later call, such as when the list
        // fragment is rebuilt, passes null to the calendar.
        getArguments().putString("SELECTED_DATE", null);
        return selectableListFragment;
    }

    @Override
    protected Class<? extends BaseActivity> getDetailsActivityClass(Bundle itemArguments) {
        return ManagerMilestonesDetailsActivity.class;
    }

    @Override
    protected View getItemClickView(View v) {
        // Returns null for every row instead of picking a sub-view as the click view.
        return null;
    }
}
