/*
 * Fetches a roster for one employer over a date range through RosterRequest, and in some cases
 * also drives a separate RefreshTask. getFallbackOutcome decides once, when the current profile is
 * known, whether that RefreshTask is needed. Later calls keep driving it until its foreground part
 * is done. getResponse and isOffline consult the RefreshTask, and replaceItem passes the fetched
 * items to ManagerRosterRepository on the background queue.
 */
package com.calrirel.android.roster;

import android.util.Log;

import java.util.Date;

import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.login.ItemSyncTask;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.login.RefreshTask;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.business.Business2;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.logging.Log2;

public class RosterFetchTask extends ItemSyncTask<RosterRequest> {
    private final String employeeId;

    private final Date startDate;

    private final Date endDate;

    private final LoadReason reason;

    /**
     * Set only once a profile has been found, so the check below repeats on each call while
     * getCurrent returns null.
     */
    private boolean loaded;

    private RefreshTask request;

    public RosterFetchTask(String employerId, Date startDate, Date endDate, int days,
                           boolean grouped, LoadReason reason) {
        super(new RosterRequest(employerId, startDate, days, grouped));

        this.reason = reason;
        this.startDate = startDate;
        this.endDate = endDate;
        this.employeeId = employerId;
    }

    @Override
    public RefreshResult getResponse() {
        RefreshResult result = super.getResponse();
        // The task's own response takes precedence. The RefreshTask's response is used only when
        // there is none and that task has finished its foreground work.
        if ((result == null) && (request != null) && request.isForegroundDone())
            result = request.getResponse();
        return result;
    }

    @Override
    public void onAppUpdateRequired() {
        if (request != null)
            request.onAppUpdateRequired();
        ManagerRosterRepository.getInstance().cancelRefresh();
        notifyChanged();
    }

    @Override
    protected LoginFlow.LoginOutcome getFallbackOutcome() {
        if (!loaded) {
            MeRepository meRepos = MeRepository.getInstance();
            EmployeeProfile employeeProfile = meRepos.getCurrent();
            if (employeeProfile != null) {
                Business2 business = employeeProfile.findEntry(employeeId);
                // A RefreshTask is created when the employer is missing from the profile or has no
                // schedule. Otherwise request stays null and getFallbackOutcome returns null.
                if ((business == null) || !business.hasSchedule())
                    request = new RefreshTask(reason);
                loaded = true;
            }
        }
        if ((request == null) || request.isForegroundDone())
            return null;

        return request.attemptLogin(null);
    }

    @Override
    public boolean isOffline() {
        return ((request != null) && request.isForegroundDone() &&
                (request.getResponse().status == ResponseStatus.NO_CONNECTIVITY));
    }

    @Override
    protected void replaceItem(final RefreshResult result) {
        // Runs on the background queue. notifyChanged() comes after the repository update so the task
        // does not end before the items are stored.
        BackgroundQueue.backgroundQueue.post(new Runnable() {
            @Override
            public void run() {
                if (Log2.isLevelEnabled(Log.VERBOSE))
                    Log2.logLong("BKGND: MgrRosterRepository update");
                ManagerRosterRepository.getInstance().update(employeeId, result,
                        RosterFetchTask.super.request.getItems(), reason, startDate, endDate);
                notifyChanged();
            }
        });
    }
}
