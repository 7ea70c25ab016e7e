/*
 * Loads the working-now roster list under loader id 102, with the same flow as the date-based
 * roster loader but without a date. load collects the job id, sort order, sort direction and
 * selected departments into list args. It then starts, restarts or reuses the RosterListLoader
 * that onCreateLoader keeps in the loader field. Each new instance tags an analytics impression
 * event.
 */
package com.calrirel.android.ui.loaders;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.roster.RosterListLoader;
import com.calrirel.android.roster.RosterShiftList;
import com.calrirel.android.roster2.RosterList;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListEditListener;

import java.util.ArrayList;
import java.util.Map;

public class WorkingNowLoader extends ScheduleLoader {

    private RosterListLoader loader;

    public WorkingNowLoader(Fragment fragment, ListEditListener<RosterShiftList> listener) {
        super(fragment, listener, 102);
        Map<String, String> attributes = AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance());
        Localytics.tagEvent("SCHEDULE_WORKING_NOW_IMPRESSION", attributes);
    }

    public void load(boolean forceRefresh) {
        String jobId = UserContextManager.getManagerContext().getJobId();

        RosterList.SortOrder sortOrder = PmPreferences.getRosterSortOrder(true);
        // Null when the departments preference is empty, and passed on to createListArgs as null.
        ArrayList selectedDepartments = null;
        if (!PmPreferences.isPrefEmpty(PmPreferences.PrefKey.PREF_MGR_ROSTER_SELECTED_DEPARTMENTS)) {
            selectedDepartments = PmPreferences.getStringList(
                    PmPreferences.PrefKey.PREF_MGR_ROSTER_SELECTED_DEPARTMENTS);
        }

        com.calrirel.android.datamodel2.common.SortOrder sortDirection =
                getSortDirection(sortOrder);
        Bundle b = RosterListLoader.createListArgs(
                jobId,
                sortOrder,
                sortDirection,
                selectedDepartments,
                forceRefresh);
        if (loader == null) {
            // initLoader reuses any loader already under 102 and ignores b; otherwise
            // onCreateLoader builds one and stores it. fragment must still be attached here.
            fragment.getLoaderManager().initLoader(loaderId, b, this);
        } else {
            if (forceRefresh) {
                // Restarted, so a forced reload takes these args: after a location switch, the
                // new business unit.
                fragment.getLoaderManager().restartLoader(loaderId, b, this);
            } else if (needsReload) {
                // needsReload alone also restarts, rebuilding the loader from the current sort and
                // department preferences.
                fragment.getLoaderManager().restartLoader(loaderId, b, this);
            } else {
                // Neither forced nor flagged: the held loader takes the new args and loads again.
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
                loader = new RosterListLoader(fragment.getActivity(), b);
                return loader;
            }
        }
        return null;
    }
}
