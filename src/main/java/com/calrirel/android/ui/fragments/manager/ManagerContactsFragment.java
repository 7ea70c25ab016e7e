/*
 * Wires the manager contacts screen into ListDetailFragment. It supplies an I9-record list
 * fragment as the list pane and a contact details fragment as the detail pane, along with the
 * intent extras and activity class used for details. The find methods recognise restored fragments
 * by type and return null for anything else. The details fragment is built from the list
 * fragment's current selection, so a list fragment must exist before it.
 */
package com.calrirel.android.ui.fragments.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.employee.EmployeeListResult2;
import com.calrirel.android.employee.EmployeeSummary;
import com.calrirel.android.i9.I9Record;
import com.calrirel.android.ui.activities.details.ManagerContactDetailsActivity;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.details.ManagerContactDetailsFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.ui.fragments.manager2.ManagerI9ListFragment;

public class ManagerContactsFragment extends ListDetailFragment<I9Record, EmployeeListResult2, EmployeeSummary> {

    public static ManagerContactsFragment newInstance() {
        ManagerContactsFragment fragment = new ManagerContactsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Intent createDetailsIntent(Intent intent, String id, Bundle extras) {
        intent.putExtra("id", id);
        if (extras != null) {
            intent.putExtra("has_avatar", extras.getBoolean("has_avatar", false));
        }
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
    public BaseSelectableListFragment<I9Record> findListFragment(Fragment fragment) {
        if (fragment instanceof ManagerI9ListFragment) {
            return (ManagerI9ListFragment)fragment;
        }
        return null;
    }

    @Override
    protected DataLoadFragment<EmployeeListResult2, EmployeeSummary> createDetailsFragment(Bundle extras) {
        // getSelectedSubId(false) reads the selection from the list fragment, so getListFragment()
        // must be non-null here. Loader use is turned on for phones and off for tablets.
        ManagerContactDetailsFragment fragment = ManagerContactDetailsFragment.newInstance(getListFragment().getSelectedSubId(false), true);
            fragment.setUseLoader(!isTablet());
        return fragment;
    }

    @Override
    protected BaseSelectableListFragment<I9Record> createListFragment() {
        // Tablets get the options-menu drawable id; phones pass -1 instead.
        return ManagerI9ListFragment.newInstance(
                isTablet(),
                (isTablet() ? R.drawable.show_options_menu_tablet : -1));
    }

    @Override
    protected Class<? extends BaseActivity> getDetailsActivityClass(Bundle itemArgs) {
        return ManagerContactDetailsActivity.class;
    }

    @Override
    protected View getItemClickView(View v) {
        // Prefers the row's name view as the click view; rows without one fall back to the whole
        // row view v.
        View nameView = v.findViewById(R.id.name);
        if (nameView != null) {
            v = nameView;
        } else {
            super.getItemClickView(v);
        }
        return v;
    }
}
