/*
 * Loads the manager roster for a chosen date under loader id 103, passing results to the listener
 * handling in ScheduleLoader. load gathers the job id, sort order, sort direction and selected
 * departments from the session and preferences into one args bundle. It then starts, rebuilds or
 * reuses the ManagerRosterLoader that onCreateLoader stores in the loader field. Each new instance
 * also tags an analytics impression event.
 */
package com.calrirel.android.ui.loaders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.roster.BaseRosterLoader;
import com.calrirel.android.roster.ManagerRosterLoader;
import com.calrirel.android.roster.RosterShiftList;
import com.calrirel.android.roster2.RosterList;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListEditListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class RosterLoader extends ScheduleLoader {

    private ManagerRosterLoader loader;

    public RosterLoader(Fragment fragment, ListEditListener<RosterShiftList> listener) {
        super(fragment, listener, 103);
        Map<String, String> attributes = AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance());
        // Tagged once per constructed instance, with role attributes built from the current user
        // context.
        Localytics.tagEvent("SCHEDULE_ROSTER_IMPRESSION", attributes);
    }

    /**
     * The date goes into the args, which reach the loader on every path.
     */
    public void load(boolean forceRefresh, Date date) {
        String jobId = UserContextManager.getManagerContext().getJobId();

        RosterList.SortOrder sortOrder = PmPreferences.getRosterSortOrder(true);
        // Stays null when the departments preference is empty, so null is passed to
        // createArguments.
        ArrayList selectedDepartments = null;
        if (!PmPreferences.isPrefEmpty(PmPreferences.PrefKey.PREF_MGR_ROSTER_SELECTED_DEPARTMENTS)) {
            selectedDepartments = PmPreferences.getStringList(
                    PmPreferences.PrefKey.PREF_MGR_ROSTER_SELECTED_DEPARTMENTS);
        }

        SortOrder sortDirection = getSortDirection(sortOrder);
        Bundle b = BaseRosterLoader.createArguments(
                jobId,
                date,
                sortOrder,
                sortDirection,
                selectedDepartments,
                forceRefresh);
        // On the first call, initLoader builds the loader through onCreateLoader, or reuses one
        // already under 103 and ignores b. fragment is read without a check, so load must run
        // before release.
        if (loader == null) {
            fragment.getLoaderManager().initLoader(loaderId, b, this);
        } else {
            if (forceRefresh) {
                // Restarted, so a forced reload takes these args: after a location switch, the
                // new business unit.
                fragment.getLoaderManager().restartLoader(loaderId, b, this);
            } else if (needsReload) {
                // Whatever the date, restart rebuilds the loader under id 103 from these args.
                fragment.getLoaderManager().restartLoader(loaderId, b, this);
            } else {
                // Neither forced nor flagged: the held loader takes b, date included, and loads
                // again.
                loader.restoreState(b);
                loader.forceLoad();
            }
        }

        needsReload = false;
    }

    @Override
    public Loader<RosterShiftList> onCreateLoader(int i, Bundle b) {
        if (i == loaderId) {
            if (fragment != null) {
                loader = new ManagerRosterLoader(fragment.getActivity(), b);
                return loader;
            }
        }
        return null;
    }
}
