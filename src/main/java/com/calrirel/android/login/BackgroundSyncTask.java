/*
 * Full-replacement sync used by FeedSyncTask when AppStateStore reports that user data has not
 * been fetched. Its hooks pass fullSync true to the notification and course stores and use
 * replaceAllEntities for rosters, shift offers and time-off requests. Feed change counting still
 * runs with fullSync false. After a COMPLETE run it stores in AppStateStore whether the request
 * status was OK.
 */
package com.calrirel.android.login;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.model.status.SettingsRequest;
import com.calrirel.android.actions.TimeOffRepository;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.roster3.RosterRepository;
import com.calrirel.android.data.shiftoffer.ShiftOfferRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.notifications.UserSyncPayload;
import com.calrirel.android.appstate.AppStateStore;

public class BackgroundSyncTask extends BaseSyncTask<UserSyncPayload> implements SyncState {
    public BackgroundSyncTask(LoadReason trigger) {
        super(trigger);
    }

    @Override
    protected void persistPrimary(RefreshResult response, LoadReason trigger) {
        // fullSync true is passed to the notification repository along with this response's
        // activities and anchor.
        saveEntities(response, trigger, true);
    }

    @Override
    protected void persistAll(RefreshResult response, LoadReason trigger) {
        // The base class calls this between ContentChangeDispatcher.pause and resume, so both
        // replacements are written while content change notifications are paused.
        RosterRepository.getInstance().replaceAllEntities(response, getPayload().getRosters(), trigger);
        ShiftOfferRepository.getInstance().replaceAllEntities(response, getPayload().getShiftOffers(), trigger);
    }

    @Override
    protected void persistExtras(RefreshResult response, LoadReason trigger) {
        TimeOffRepository.getInstance().replaceAllEntities(response, getPayload().getTimeOffRequests(), trigger);
    }

    @Override
    protected SettingsRequest createRequest() {
        return new SettingsRequest();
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
    public LoginOutcome attemptLogin(RequestState caller) {
        LoginOutcome outcome = super.attemptLogin(caller);

        if (outcome == LoginOutcome.COMPLETE) {
            // Only COMPLETE outcomes update the flag. An HTTP_ERROR result still comes back from
            // the base class as COMPLETE, so false is stored.
            AppStateStore.getInstance().setUserDataState(this.getStatus() == ResponseStatus.OK);
        }

        return outcome;
    }

    @Override
    public ResponseStatus getStatus() {
        return getRequestStatus();
    }

    @Override
    protected void onBeforeStore(RefreshResult response) {
        // Runs before every persist hook, so the person record is written before rosters, offers
        // and courses.
        MeRepository.getInstance().setPerson(response, getPayload().getMe());
    }

    @Override
    protected void postProcess(RefreshResult response, LoadReason trigger) {
        super.storeSettings(response, trigger, true);
    }

    @Override
    protected void notifyChanges(RefreshResult response, LoadReason trigger) {
        notifyFeedChanges(response, trigger, false);
    }
}
