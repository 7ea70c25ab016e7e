/*
 * Shows day-by-day availability for a selected employee through MgrAvailabilityDayViewLoader,
 * along with the manager's job id. The selected employee is set by setEmployeeIdAndReload and kept
 * across recreation through the saved instance state. Past dates are not filtered out.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.datamodel2.mgravailability.AvailabilityDayViewListResult;
import com.calrirel.android.datamodel2.mgravailability.MgrAvailabilityDayViewLoader;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.session.UserContextManager;

public class MgrAvailabilityFragment
    extends LoaderListFragment<MgrAvailabilityDayViewLoader, AvailabilityDayViewListResult> {

    /**
     * Null until setEmployeeIdAndReload is called or a saved state restores it; createParameters
     * passes it as is.
     */
    private String employeeId;

    {
        loaderId = 168;
    }

    @Override
    protected Bundle createParameters() {
        // This local holds the manager's job id and shadows the field; the field, the selected
        // employee, is the first argument below.
        final String employeeId = UserContextManager.getManagerContext().getJobId();
        final boolean filterPastDates = false;
        return MgrAvailabilityDayViewLoader.createArgs(this.employeeId, employeeId, forceReload, filterPastDates);
    }

    @Override
    protected MgrAvailabilityDayViewLoader createLoader(Bundle args) {
        return new MgrAvailabilityDayViewLoader(getActivity(), args);
    }

    public void setEmployeeIdAndReload(String employeeId, boolean forceReload) {
        // Null and empty count as equal, so going from null to "" is not a new employee; a real
        // change is passed as refreshExisting.
        final boolean isNewEmployee = TextUtils2.nullToEmpty(this.employeeId).compareTo(TextUtils2.nullToEmpty(employeeId)) != 0;
        this.employeeId = employeeId;
        reloadData(forceReload, isNewEmployee, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored after the base onCreate; with no saved state the field keeps its current
            // value.
            employeeId = savedInstanceState.getString("employee_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("employee_id", employeeId);
        super.onSaveInstanceState(outState);
    }
}
