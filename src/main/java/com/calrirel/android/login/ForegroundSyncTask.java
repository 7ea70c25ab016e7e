/*
 * Incremental sync used once user data has been fetched. Its request carries the last stored
 * notification sequence and the task's construction time, and skips feed data for push-triggered
 * loads. Rosters go through replaceAllEntities only when the request covers all of them. Shift
 * offers and time-off requests use replaceEntities, and notifications and courses are stored with
 * fullSync false.
 */
package com.calrirel.android.login;

import android.util.Log;

import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.model.status.DatedRequest;
import com.calrirel.android.actions.TimeOffRepository;
import com.calrirel.android.datamodel.notifications.NotificationRepository;
import com.calrirel.android.roster3.RosterRepository;
import com.calrirel.android.data.shiftoffer.ShiftOffer;
import com.calrirel.android.data.shiftoffer.ShiftOfferRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.notifications.SyncPayload;

import java.util.Date;
import java.util.List;

public class ForegroundSyncTask extends BaseSyncTask<SyncPayload> implements SyncState {
    /**
     * Captured when the task is built, not when the request is created, and passed into the
     * request.
     */
    private final Date startTime = new Date();

    public ForegroundSyncTask(LoadReason trigger) {
        super(trigger);
    }

    @Override
    protected void persistPrimary(RefreshResult result, LoadReason trigger) {
        saveEntities(result, trigger, false);
    }

    @Override
    protected void persistAll(RefreshResult result, LoadReason trigger) {
        if (request.includesAllRosters()) {
            RosterRepository.getInstance().replaceAllEntities(result, getPayload().getRosters(), trigger);
        } else {
            // Otherwise only the returned rosters are passed to replaceEntities.
            RosterRepository.getInstance().replaceEntities(result, getPayload().getRosters(), trigger);
        }

        List<ShiftOffer> offers = getPayload().getShiftOffers();
        ShiftOfferRepository.getInstance().replaceEntities(result, offers, trigger);
    }

    @Override
    protected void persistExtras(RefreshResult result, LoadReason trigger) {
        TimeOffRepository.getInstance().replaceEntities(result, getPayload().getTimeOffRequests(), trigger);
    }

    @Override
    protected DatedRequest createRequest() {
        // Read when the request is created, which BaseSyncTask defers to the first attemptLogin,
        // so this is the sequence stored at that moment.
        long sequence = NotificationRepository.getInstance().getLastSequence();

        if (Log2.isLevelEnabled(Log.VERBOSE)) {
            Log2.logLong("Last notification sequence no.: " + sequence);
        }

        // For a PUSH load both request flags are false; any other trigger sets both to true.
        boolean retrieveFeed = trigger != LoadReason.PUSH;

        return new DatedRequest(sequence, retrieveFeed, startTime, retrieveFeed);
    }

    @Override
    public boolean isCacheValid() {
        return isCacheComplete();
    }

    @Override
    public boolean isCompleted() {
        return isRequestCompleted();
    }

    @Override
    public ResponseStatus getStatus() {
        return getRequestStatus();
    }

    @Override
    protected void postProcess(RefreshResult result, LoadReason trigger) {
        super.storeSettings(result, trigger, false);
    }

    @Override
    protected void notifyChanges(RefreshResult result, LoadReason trigger) {
        notifyFeedChanges(result, trigger, false);
    }
}
