/*
 * Sets up the employee contact list/detail screen. A selected contact opens ContactDetailsFragment
 * in place, or EmployeeContactDetailsActivity by intent. The is_person flag from the selection
 * bundle is passed to both, and has_avatar only to the intent.
 */
package com.calrirel.android.ui.fragments.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.model.employeecontact.ContactDetailResult;
import com.calrirel.android.model.employeecontact.ContactListItem;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.details.EmployeeContactDetailsActivity;
import com.calrirel.android.ui.fragments.details.ContactDetailsFragment;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.ui.fragments.manager2.ContactsListFragment;

public class EmployeeContactListFragment extends ListDetailFragment<ContactListItem, ContactDetailResult, ContactListItem> {

    @Override
    protected Intent createDetailsIntent(Intent intent, String id, Bundle bundle) {
        intent.putExtra("id", id);
        // With no bundle, is_person and has_avatar are not added to the intent at all; with a
        // bundle, a missing key is sent as false.
        if (bundle != null) {
            intent.putExtra("is_person", bundle.getBoolean("is_person", false));
            intent.putExtra("has_avatar", bundle.getBoolean("has_avatar", false));
        }

        intent.putExtra("list_to_details", true);
        return intent;
    }

    @Override
    public DataLoadFragment<ContactDetailResult, ContactListItem> findDetailsFragment(Fragment fragment) {
        // Only ContactDetailsFragment is accepted; anything else, null included, gives null.
        if (fragment instanceof ContactDetailsFragment) {
            return (ContactDetailsFragment) fragment;
        }
        return null;
    }

    @Override
    public BaseSelectableListFragment<ContactListItem> findListFragment(Fragment fragment) {
        if (fragment instanceof ContactsListFragment) {
            return (ContactsListFragment) fragment;
        }
        return null;
    }

    @Override
    protected DataLoadFragment<ContactDetailResult, ContactListItem> createDetailsFragment(Bundle bundle) {
        boolean isPerson = false;
        if (bundle != null) {
            // A missing key also gives false here, the same as having no bundle.
            isPerson = bundle.getBoolean("is_person");
        }

        // The id comes from the list's current selection, and the fragment is given the is_person
        // flag worked out above.
        ContactDetailsFragment detailsFragment = ContactDetailsFragment.newInstance(getListFragment().getSelectedSubId(false), true, isPerson);
        detailsFragment.setUseLoader(!isTablet());
        return detailsFragment;
    }


    @Override
    protected BaseSelectableListFragment<ContactListItem> createListFragment() {
        return ContactsListFragment.newInstance();
    }

    @Override
    protected Class<? extends BaseActivity> getDetailsActivityClass(Bundle bundle) {
        return EmployeeContactDetailsActivity.class;
    }

    public static EmployeeContactListFragment newInstance() {
        EmployeeContactListFragment fragment = new EmployeeContactListFragment();
        // An empty arguments bundle keeps getArguments() non-null.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getItemClickView(View view) {
        // The employee name view is preferred as the click target.
        View clickedView = view.findViewById(com.calrirel.android.R.id.employee_name);
        if (clickedView != null) {
            return clickedView;
        } else {
            // The base lookup still runs, but the row itself is used as the click view
            super.getItemClickView(view);
            return view;
        }
    }
}
