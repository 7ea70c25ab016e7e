/*
 * Wires the list/detail base fragment to the manager's contact list. A ManagerContactsListFragment
 * shows employees, and a ManagerContactDetailsFragment shows the one selected by the list's sub
 * id. Existing children are matched by type through the find methods; the create methods make new
 * ones. The details intent for ManagerContactDetailsActivity carries the id, a list-to-details
 * flag, and whether the contact has an avatar when row arguments are supplied.
 */
package com.calrirel.android.ui.fragments.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.employee.EmployeeListItem;
import com.calrirel.android.employee.EmployeeListResult2;
import com.calrirel.android.employee.EmployeeSummary;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.details.ManagerContactDetailsActivity;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.details.ManagerContactDetailsFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.ui.fragments.manager2.ManagerContactsListFragment;

public class ManagerContactFragment
        extends ListDetailFragment<EmployeeListItem, EmployeeListResult2, EmployeeSummary> {
    /**
     * The empty argument Bundle makes getArguments() non-null for instances built through this
     * factory.
     */
    public static ManagerContactFragment newInstance() {
        ManagerContactFragment fragment = new ManagerContactFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected Intent createDetailsIntent(Intent parentIntent, String id, Bundle optionalArgs) {
        parentIntent.putExtra("id", id);
        if (optionalArgs != null) {
            // The avatar flag defaults to false when the row bundle lacks it. When optionalArgs
            // itself is null, no "has_avatar" extra is added at all.
            parentIntent.putExtra("has_avatar", optionalArgs.getBoolean("has_avatar", false));
        }
        parentIntent.putExtra("list_to_details", true);
        return parentIntent;
    }

    @Nullable
    @Override
    public DataLoadFragment<EmployeeListResult2, EmployeeSummary> findDetailsFragment(Fragment frg) {
        // Returns null for any fragment that is not a contact detail, so the caller knows to
        // create one.
        return frg instanceof ManagerContactDetailsFragment ? (ManagerContactDetailsFragment) frg : null;
    }

    @Nullable
    @Override
    public BaseSelectableListFragment<EmployeeListItem> findListFragment(Fragment frg) {
        return frg instanceof ManagerContactsListFragment
                ? (ManagerContactsListFragment) frg : null;
    }

    @Override
    protected DataLoadFragment<EmployeeListResult2, EmployeeSummary> createDetailsFragment(Bundle
                                                                                                   args) {
        // The second argument is the constant true, whatever the device type. Only setUseLoader
        // below depends on isTablet.
        ManagerContactDetailsFragment frag = ManagerContactDetailsFragment.newInstance(
                getListFragment().getSelectedSubId(false),
                true);
        frag.setUseLoader(!isTablet());
        return frag;
    }

    @Override
    protected BaseSelectableListFragment<EmployeeListItem> createListFragment() {
        // The tablet flag picks the options-menu drawable on tablets and -1 elsewhere.
        return ManagerContactsListFragment.newInstance(isTablet(),
                isTablet() ? R.drawable.show_options_menu_tablet: -1);
    }

    @Override
    protected Class<? extends BaseActivity> getDetailsActivityClass(@Nullable Bundle optionalArgs) {
        return ManagerContactDetailsActivity.class;
    }

    @Override
    protected View getItemClickView(View container) {
        // Clicks land on the employee name view when the row has one; otherwise the container is
        // used.
        View clickView = container.findViewById(R.id.employee_name);
        if (clickView != null) {
            container = clickView;
        } else {
            // the base result is not used; the container itself is returned
            super.getItemClickView(container);
        }
        return container;
    }
}
