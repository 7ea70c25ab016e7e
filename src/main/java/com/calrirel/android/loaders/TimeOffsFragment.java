/*
 * Loads the manager's time-off requests with a TimeOffListLoader. createParameters combines the
 * manager job id, the stored sort order and the stored direction for that order with the inherited
 * forceReload flag. getSortPreference chooses which preference key holds that direction.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.shiftoffer.ShiftOffer;
import com.calrirel.android.shiftoffer.TimeOffListLoader;
import com.calrirel.android.shiftoffer.TimeOffListResult;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;

/******************************************************************************************************************
 *
 * Loads the list of Time Offs
 *
 ******************************************************************************************************************/
public class TimeOffsFragment
        extends ResultListFragment<TimeOffListLoader, TimeOffListResult, ShiftOffer>
{
    /******************************************************************************************************************
     *
     * Fragment - ctors / field finders / overrides
     *
     ******************************************************************************************************************/
    public TimeOffsFragment()
    {
        super();
        // Set in the constructor, before any lifecycle callback.
        loaderId = 122;
    }

    /**
     * Helper method to find the stored sort direction for given TimeOffListLoader.SortOrder
     */
    private static SortOrder getSortPreference(TimeOffListLoader.SortOrder sortOrder)
    {
        // The parameter is the loader's nested sort-order type, while the result is the common
        // SortOrder that holds the direction. Both name orders share the name key and the
        // starting-on date has its own key. Any other value, null included, uses the submit date
        // key.
        if (sortOrder == TimeOffListLoader.SortOrder.BY_FIRST_NAME_LAST_NAME || sortOrder == TimeOffListLoader.SortOrder.BY_LAST_NAME_FIRST_NAME) {
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_TIME_OFFS_SORT_BY_NAME_DIRECTION);
        } else if (sortOrder == TimeOffListLoader.SortOrder.BY_STARTING_ON_DATE) {
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_TIME_OFFS_SORT_BY_START_DATE_DIRECTION);
        } else {
            // submit date direction for everything else
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_TIME_OFFS_SORT_BY_SUBMIT_DATE_DIRECTION);
        }
    }

    @Override
    protected Bundle createParameters()
    {
        String mgrContextId = UserContextManager.getManagerContext().getJobId();
        // Read from preferences on every call, so a changed sort takes effect on the next load.
        TimeOffListLoader.SortOrder sortOrder = PmPreferences.getTimeOffsSortOrder();
        SortOrder sortDirection = getSortPreference(sortOrder);
        return TimeOffListLoader.createArguments(mgrContextId, sortOrder, sortDirection, forceReload);
    }

    @Override
    protected TimeOffListLoader createLoader(Bundle args)
    {
        return new TimeOffListLoader(getActivity(), args);
    }
}// TimeOffsFragment
