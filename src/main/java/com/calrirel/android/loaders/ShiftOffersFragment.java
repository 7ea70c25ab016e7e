/*
 * Loads the manager's shift offers with a ShiftOfferListLoader. createParameters gathers the
 * manager job id, the stored sort order, the stored direction for that order and the stored
 * department filter. It passes them with the inherited forceReload flag. getSortPreference maps
 * each sort order to the preference key that holds its direction.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.g.shiftoffer.ShiftOffer;
import com.calrirel.android.g.shiftoffer.ShiftOfferListLoader;
import com.calrirel.android.g.shiftoffer.ShiftOfferListResult;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;

import java.util.ArrayList;

/******************************************************************************************************************
 *
 * Loads the list of Shift Offers
 *
 ******************************************************************************************************************/
public class ShiftOffersFragment
        extends ResultListFragment<ShiftOfferListLoader, ShiftOfferListResult, ShiftOffer>
{
    /******************************************************************************************************************
     *
     * Fragment - ctors / field finders / overrides
     *
     ******************************************************************************************************************/
    public ShiftOffersFragment()
    {
        super();
        // Set in the constructor, before any lifecycle callback.
        loaderId = 108;
    }

    /**
     * Helper method to find the stored sort direction for given ListSortOrder
     */
    private static SortOrder getSortPreference(ShiftOfferListLoader.ListSortOrder sortOrder)
    {
        // The two name orders, first-last and last-first, share one direction key. Any other
        // value, null included, falls back to the shift start date key, the same one used for
        // BY_SHIFT_DATE.
        if (sortOrder == ShiftOfferListLoader.ListSortOrder.BY_SHIFT_DATE) {
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_SHIFT_START_DATE_DIRECTION);
        } else if (sortOrder == ShiftOfferListLoader.ListSortOrder.BY_SUBMITTED_DATE) {
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_SUBMIT_DATE_DIRECTION);
        } else if (sortOrder == ShiftOfferListLoader.ListSortOrder.BY_FIRST_LAST || sortOrder == ShiftOfferListLoader.ListSortOrder.BY_LAST_FIRST) {
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_NAME_DIRECTION);
        } else if (sortOrder == ShiftOfferListLoader.ListSortOrder.BY_JOB_CODE) {
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_JOB_CODE_DIRECTION);
        } else if (sortOrder == ShiftOfferListLoader.ListSortOrder.BY_JOB_TITLE) {
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_JOB_TITLE_DIRECTION);
        } else {
            // Shift offers default to the shift start date direction
            return PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_SHIFT_START_DATE_DIRECTION);
        }
    }

    @Override
    protected Bundle createParameters()
    {
        String mgrContextId = UserContextManager.getManagerContext().getJobId();
        // Both sort preferences are read on every call, so sort changes take effect on the next
        // load.
        ShiftOfferListLoader.ListSortOrder sortOrder = PmPreferences.getShiftOffersSortOrder();
        SortOrder sortDirection = getSortPreference(sortOrder);

        // Example: with nothing stored for selected departments, isPrefEmpty is true and null goes
        // to the loader in place of the list. With a stored list, such as two department ids, that
        // list is passed. The list is read either way and discarded in the empty case.
        boolean noDepartmentsSelected = PmPreferences.isPrefEmpty(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SELECTED_DEPARTMENTS);
        ArrayList<String> selectedDepartments = PmPreferences.getStringList(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SELECTED_DEPARTMENTS);

        return ShiftOfferListLoader.createArguments(mgrContextId,
                                                    sortOrder,
                                                    sortDirection,
                                                    (noDepartmentsSelected ? null : selectedDepartments),// no selected departments means no filter, so send null
                                                    forceReload);
    }

    @Override
	protected ShiftOfferListLoader createLoader(Bundle args)
	{
		return new ShiftOfferListLoader(getActivity(), args);
	}
}// ShiftOffersFragment
