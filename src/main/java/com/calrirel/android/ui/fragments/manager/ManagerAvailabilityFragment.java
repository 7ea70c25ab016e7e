/*
 * Hosts one employee's availability as a list of days with an editable detail. The employee id is
 * stored in the arguments by newInstance and is read by the list factory, the detail factory and
 * the details intent. Optional arguments from a clicked row (name, business unit id, index) are
 * copied either into the intent for ManagerAvailabilityDetailsActivity or into a new
 * AvailabilityEditFragment. When the edit fragment reports a saved state, the host shows a success
 * snackbar, asks the list to fetch again, and then, in a posted task, clears the selection and
 * removes the detail pane.
 */
package com.calrirel.android.ui.fragments.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.datamodel2.mgravailability.MgrAvailabilityBusinessUnitDayView;
import com.calrirel.android.datamodel2.mgravailability.MgrAvailabilityBusinessUnitDayViewResult;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.details.ManagerAvailabilityDetailsActivity;
import com.calrirel.android.ui.fragments.details.AvailabilityEditFragment;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.ui.fragments.manager2.ManagerAvailabilityListFragment;
import com.calrirel.android.ui.util.ViewUtils;

public class ManagerAvailabilityFragment
        extends ListDetailFragment<AvailabilityDayView, MgrAvailabilityBusinessUnitDayViewResult, MgrAvailabilityBusinessUnitDayView>
{
    /**
     * The person id is kept under "employee_id", and every later getArguments().getString call
     * depends on this key. A null personId is stored as null.
     */
    public static ManagerAvailabilityFragment newInstance(String personId) {
        ManagerAvailabilityFragment frag = new ManagerAvailabilityFragment();
        Bundle args = new Bundle();
        args.putString("employee_id", personId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected Intent createDetailsIntent(Intent parentIntent, String id, Bundle optionalArgs) {
        parentIntent.putExtra("id", id);
        // getArguments() is non-null only because newInstance set a Bundle; creating the fragment
        // another way makes this line throw.
        parentIntent.putExtra("person_id", getArguments().getString("employee_id"));
        if (optionalArgs != null) {
            parentIntent.putExtra("name", optionalArgs.getString("name"));
            parentIntent.putExtra("business_unit_id", optionalArgs.getString("business_unit_id"));
            // Bundle.getInt returns 0 when "index" is absent, so a missing index becomes 0, not
            // -1.
            parentIntent.putExtra("index", optionalArgs.getInt("index"));
        }
        parentIntent.putExtra("list_to_details", true);
        return parentIntent;
    }

    @Nullable
    @Override
    public DataLoadFragment<MgrAvailabilityBusinessUnitDayViewResult, MgrAvailabilityBusinessUnitDayView> findDetailsFragment(Fragment frg) {
        return frg instanceof AvailabilityEditFragment ? (AvailabilityEditFragment) frg : null;
    }

    @Nullable
    @Override
    public BaseSelectableListFragment<AvailabilityDayView> findListFragment(Fragment frg) {
        return frg instanceof ManagerAvailabilityListFragment
                ? (ManagerAvailabilityListFragment) frg : null;
    }

    @Override
    protected DataLoadFragment<MgrAvailabilityBusinessUnitDayViewResult, MgrAvailabilityBusinessUnitDayView> createDetailsFragment(Bundle optionalArgs) {
        // -1 is the value passed on when no optional arguments are given. With arguments, a
        // missing "index" yields 0 instead.
        int maxDays = -1;
        String name, businessUnitId;

        if (optionalArgs != null) {
            name = optionalArgs.getString("name");
            businessUnitId = optionalArgs.getString("business_unit_id");
            maxDays = optionalArgs.getInt("index");
        }
        else {
            // Without optional arguments, both name and business unit id are passed to the edit
            // fragment as null.
            name = businessUnitId = null;
        }

        AvailabilityEditFragment frag = AvailabilityEditFragment.newInstance(
                getListFragment().getSelectedSubId(false),
                getArguments().getString("employee_id"),
                name, businessUnitId, maxDays);
        frag.setUseLoader(!isTablet());
        return frag;
    }

    @Override
    protected BaseSelectableListFragment<AvailabilityDayView> createListFragment() {
        // Unlike the other list/detail hosts, the list here is built only from the employee id,
        // with no tablet flag or drawable.
        return ManagerAvailabilityListFragment.newInstance(getArguments().getString("employee_id"));
    }

    @Override
    protected Class<? extends BaseActivity> getDetailsActivityClass(@Nullable Bundle optionalArgs) {
        return ManagerAvailabilityDetailsActivity.class;
    }

    @Override
    protected View getItemClickView(View container) {
        // The day or location name view is the click target. Rows without it use the whole
        // container.
        View clickView = container.findViewById(R.id.location_or_day_name);
        if (clickView != null) {
            container = clickView;
        } else {
            // the base result is not used; the container itself is returned
            super.getItemClickView(container);
        }
        return container;
    }

    public void showUpdateSuccess() {
        // getView() is null before the view is created or after it is destroyed, so no snackbar is
        // attempted then.
        if (getView() == null) {
            return;
        }

        ViewUtils.makeSnackbar(getView().findViewById(R.id.master_container), getString(R.string.edit_info_update_success)).show();
    }

    public void reloadDetails() {
        // The fetch is posted to the handler rather than run inline, so it runs after the current
        // callback returns. The cast assumes the list child is always a
        // ManagerAvailabilityListFragment, which createListFragment guarantees for new lists.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                ((ManagerAvailabilityListFragment) getListFragment()).fetchData(false, true, true);
            }
        });
    }

    @Override
    public void onFragmentStateSaved(Fragment frg, Bundle outState) {
        // Other fragments saving state are passed straight to super without the refresh and
        // teardown.
        if (frg instanceof AvailabilityEditFragment) {
            // show snackbar on parent fragment and refresh list
            showUpdateSuccess();
            reloadDetails();

            // Tearing down the detail is posted after the reload request, so the detail fragment
            // is not removed while it is still in its own state-saving callback.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // remove the details fragment
                    getListFragment().clearSelection();
                    setSplitDetailsVisible(false);
                    removeDetailsFragment();
                }
            });
        }
        super.onFragmentStateSaved(frg, outState);
    }
}
