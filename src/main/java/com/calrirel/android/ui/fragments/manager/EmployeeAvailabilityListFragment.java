/*
 * Sets up the employee availability list/detail screen. A selected day opens an
 * EditAvailabilityFragment in place, or EmployeeAvailabilityDetailsActivity by intent, with the
 * card name, business unit id and index taken from the selection bundle. The session's businesses
 * decide whether card names are shown, and the session's edit permission is passed to the edit
 * fragment. When the edit fragment reports a save, a snackbar is shown, a presenter reload is
 * posted, and a second posted task clears the selection and closes the split details pane.
 */
package com.calrirel.android.ui.fragments.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.PmApplication;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityBusinessUnitDayView;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityDayResult;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.details.EmployeeAvailabilityDetailsActivity;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.details.EditAvailabilityFragment;
import com.calrirel.android.ui.fragments.manager2.EmployeeAvailabilityFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.ui.util.ViewUtils;

public class EmployeeAvailabilityListFragment extends ListDetailFragment<AvailabilityDayView, EmpAvailabilityDayResult, EmpAvailabilityBusinessUnitDayView> {

    @Override
    protected Intent createDetailsIntent(Intent intent, String id, Bundle bundle) {
        intent.putExtra("id", id);

        // With no bundle, only id and list_to_details are sent; name, business_unit_id and index
        // are left out rather than given defaults.
        if (bundle != null) {
            intent.putExtra("name", bundle.getString("name"));
            intent.putExtra("business_unit_id", bundle.getString("business_unit_id"));
            // If the bundle lacks "index", getInt puts 0 here.
            intent.putExtra("index", bundle.getInt("index"));
        }

        intent.putExtra("list_to_details", true);
        return intent;
    }


    @Override
    public DataLoadFragment<EmpAvailabilityDayResult, EmpAvailabilityBusinessUnitDayView> findDetailsFragment(Fragment fragment) {
        // Only EditAvailabilityFragment counts as this screen's details fragment.
        if (fragment instanceof EditAvailabilityFragment) {
            return (EditAvailabilityFragment) fragment;
        }
        return null;
    }

    @Override
    public BaseSelectableListFragment<AvailabilityDayView> findListFragment(Fragment fragment) {
        if (fragment instanceof EmployeeAvailabilityFragment) {
            return (EmployeeAvailabilityFragment) fragment;
        }
        return null;
    }

    @Override
    protected DataLoadFragment<EmpAvailabilityDayResult, EmpAvailabilityBusinessUnitDayView> createDetailsFragment(Bundle bundle) {
        String cardName = null;
        String buId = null;
        // -1 stands for no index only when there is no bundle at all; a bundle without "index"
        // gives 0 from getInt instead.
        int storeId = -1;

        if (bundle != null) {
            cardName = bundle.getString("name");
            buId = bundle.getString("business_unit_id");
            storeId = bundle.getInt("index");
        }
        // Card names are shown when there is more than one business or more than one unit in the only business
        boolean showCardName = PmApplication.getSessionData().getBusinesses().size() > 1 || (
                PmApplication.getSessionData().getBusinesses().size() == 1 &&
                        PmApplication.getSessionData().getBusinesses().get(0).businessUnits.size() > 1
        );

        // For showCardName, one business with two units gives true, while one business with one
        // unit, or no businesses at all, gives false. canEditAvailabilities is read from the
        // session each time a details fragment is built.
        EditAvailabilityFragment detailsFragment = EditAvailabilityFragment
                .newInstance(getListFragment().getSelectedSubId(false), cardName, buId, storeId, showCardName, PmApplication.getSessionData().canEditAvailabilities());
        detailsFragment.setUseLoader(!isTablet());
        return detailsFragment;
    }


    @Override
    protected BaseSelectableListFragment<AvailabilityDayView> createListFragment() {
        return EmployeeAvailabilityFragment.newInstance();
    }

    @Override
    protected Class<? extends BaseActivity> getDetailsActivityClass(Bundle bundle) {
        return EmployeeAvailabilityDetailsActivity.class;
    }

    public static EmployeeAvailabilityListFragment newInstance() {
        EmployeeAvailabilityListFragment fragment = new EmployeeAvailabilityListFragment();
        // An empty arguments bundle is still set, so getArguments() is non-null for later reads.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getItemClickView(View view) {
        // The location or day name view is preferred as the click target.
        View clickedView = view.findViewById(com.calrirel.android.R.id.location_or_day_name);
        if (clickedView != null) {
            return clickedView;
        } else {
            // The base lookup still runs, but the row itself is used as the click view
            super.getItemClickView(view);
            return view;
        }
    }

    public void showUpdateSuccessSnackbar() {
        if (getView() == null) {
            return;
        }
        ViewUtils.makeSnackbar(getView().findViewById(com.calrirel.android.R.id.master_container), getString(com.calrirel.android.R.string.edit_info_update_success)).show();
    }


    public void scheduleSummaryRefresh() {
        // The presenter reload is posted so it runs after the save callback; the handler drops it
        // if the view is destroyed first.
        getHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        ((EmployeeAvailabilityFragment) getListFragment()).reloadPresenter(false, true, true);
                    }
                }
        );
    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle savedInstanceState) {
        if (fragment instanceof EditAvailabilityFragment) {
            showUpdateSuccessSnackbar();
            scheduleSummaryRefresh();
            // This task is posted after the reload on the same handler, so it runs after the
            // reload. It clears the list selection, hides the split details pane and removes the
            // details fragment, which leaves only the list after a save.
            getHandler().post(
                    new Runnable() {
                        @Override
                        public void run() {
                            getListFragment().clearSelection();
                            setSplitDetailsVisible(false);
                            removeDetailsFragment();
                        }
                    }
            );
        }
        // The base handling runs at once, before either posted task.
        super.onFragmentStateSaved(fragment, savedInstanceState);
    }
}
