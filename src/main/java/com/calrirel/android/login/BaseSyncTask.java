/*
 * Shared template for syncs that fetch one payload and spread it over several repositories.
 * attemptLogin creates the request through createRequest on first use and runs it. On a successful
 * result it calls the hooks in a fixed order: onBeforeStore, persistPrimary, persistAll with
 * content change notifications paused, persistExtras, notifyChanges and postProcess. Failed
 * results are passed to the notification repository instead. Every accessor reads the shared
 * request field, so attemptLogin must run first. Only isRequestCompleted checks for a null
 * request.
 */
package com.calrirel.android.login;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.model.status.ItemRequest;
import com.calrirel.android.business.Business2;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.course.Course;
import com.calrirel.android.course.EmpCourseRepository;
import com.calrirel.android.datamodel.empfeed.EmpFeedItem;
import com.calrirel.android.datamodel.empfeed.EmpFeedItemRepository;
import com.calrirel.android.datamodel.notifications.NotificationRecord;
import com.calrirel.android.datamodel.notifications.NotificationRepository;
import com.calrirel.android.roster3.Roster;
import com.calrirel.android.datamodel2.common.ContentChangeDispatcher;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.notifications.SyncPayload;
import com.calrirel.android.ui.controllers.ActivityStackManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class BaseSyncTask<R extends SyncPayload> extends BaseLoginFlow {
    /**
     * Kept from construction and passed to every repository call, so all stores see the same load
     * reason.
     */
    protected final LoadReason trigger;
    /**
     * Null until the first attemptLogin. Later calls reuse the same request rather than creating a
     * new one.
     */
    protected ItemRequest<R> request;

    public BaseSyncTask(LoadReason reason) {
        trigger = reason;
    }

    private void storeResponse(RefreshResult response) {
        // Used for EXCEPTION, HTTP_ERROR and NO_CONNECTIVITY results, so the notification
        // repository receives the failed result even though no entities are stored.
        NotificationRepository.getInstance().onFailed(response, trigger);
    }

    private SyncPayload getLoadedData() {
        return request.getPayload();
    }

    private void persistInTransaction(RefreshResult response, LoadReason reason) {
        // Resuming in the finally block keeps the dispatcher from staying paused if persistAll
        // throws.
        ContentChangeDispatcher.pause();

        try {
            persistAll(response, reason);
        } finally {
            ContentChangeDispatcher.resume();
        }
    }

    /**
     * Save a list of entities and the corresponding refresh checkpoint.
     * @param response The refresh checkpoint.
     * @param trigger Supplies information about the trigger.
     * @param fullSync Indicates whether this is a full sync.
     */
    protected void saveEntities(RefreshResult response, LoadReason trigger, boolean fullSync) {
        // The payload's activities and its anchor are handed over in one call.
        NotificationRepository.getInstance().applyRefresh(
                response,
                request.getPayload().activities,
                getLoadedData().getAnchor(),
                trigger,
                fullSync);
    }

    public RefreshResult getResponse() {
        return request.buildResult();
    }

    @Override
    public void onAppUpdateRequired() {
        NotificationRepository.getInstance().cancelRefresh();
    }

    public int getStatusCode() {
        return request.getHttpStatus();
    }

    @Override
    public LoginOutcome attemptLogin(RequestState caller) {
        // Creation is deferred to the first run, so a subclass builds the request from state at
        // that moment. ForegroundSyncTask, for example, reads the last notification sequence here.
        if (request == null) {
            request = createRequest();
        }

        LoginOutcome outcome = request.run(caller);

        // When handleOutcome returns true the run stops here, and no result is built or stored.
        if (handleOutcome(outcome)) {
            return outcome;
        }

        RefreshResult response = request.buildResult();

        // HTTP_ERROR and EXCEPTION still end with COMPLETE. Only NO_CONNECTIVITY changes the
        // returned outcome.
        switch (request.getRequestResult()) {
            case EXCEPTION:
            case HTTP_ERROR:
                storeResponse(response);
                break;

            case NO_CONNECTIVITY:
                storeResponse(response);
                return LoginOutcome.NO_CONNECTIVITY;

            // Any other result, OK included, runs the storage hooks. notifyChanges and postProcess
            // run only after every persist step has written its entities.
            default:
                onBeforeStore(response);

                persistPrimary(response, trigger);

                persistInTransaction(response, trigger);

                persistExtras(response, trigger);

                this.notifyChanges(response, trigger);

                postProcess(response, trigger);
                break;
        }

        return LoginOutcome.COMPLETE;
    }

    /**
     * Persist the notification records of the response.
     */
    protected abstract void persistPrimary(RefreshResult response, LoadReason trigger);

    /**
     * Persist entities while content change notifications are paused.
     */
    protected abstract void persistAll(RefreshResult response, LoadReason trigger);

    /**
     * No-op by default. BackgroundSyncTask uses it to store the person record before anything
     * else.
     */
    protected void onBeforeStore(RefreshResult response) {
        // Optional override.
    }

    /**
     * Persist the remaining entities after the main set has been stored.
     */
    protected abstract void persistExtras(RefreshResult response, LoadReason trigger);

    protected abstract ItemRequest<R> createRequest();

    public R getPayload() {
        return request.getPayload();
    }

    public ResponseStatus getRequestStatus() {
        return request.getRequestResult();
    }

    /**
     * Checks whether the current profile knows every business unit referenced by the payload.
     * @return true if all referenced business units are known.
     */
    public boolean isCacheComplete() {
        EmployeeProfile profile = MeRepository.getInstance().getCurrent();

        if (profile == null) {
            return false;
        }

        // Tracks the previous roster's unit, so consecutive rosters of one unit are looked up
        // once. For example, rosters A, A, B give two lookups.
        String lastBusinessUnitId = null;

        for (Roster roster : getPayload().getRosters()) {
            if (!roster.businessUnitId.equals(lastBusinessUnitId)) {
                Business2 business = profile.findPrimaryEntry(roster.businessUnitId);

                // A roster's unit must be found in the profile and have a schedule, otherwise the
                // cache counts as incomplete.
                if (business == null || !business.hasSchedule()) {
                    return false;
                }
            }

            lastBusinessUnitId = roster.businessUnitId;
        }

        // Reset so the first course is always checked, as with the rosters.
        lastBusinessUnitId = null;

        for (Course course : getPayload().courses) {
            if (!course.businessId.equals(lastBusinessUnitId)) {
                if (!profile.hasSecondaryEntryForAccount(course.businessId)) {
                    return false;
                }
            }

            lastBusinessUnitId = course.businessId;
        }

        // The set drops duplicate IDs across feed items, so each unit is looked up once whatever
        // order the items come in.
        HashSet<String> businessIds = new HashSet<>();

        for (EmpFeedItem feedItem : getPayload().getFeedItems()) {
            for (String id : feedItem.getBusinessUnitIds()) {
                businessIds.add(id);
            }
        }

        for (String id : businessIds) {
            if (profile.findTertiaryEntry(id) == null) {
                return false;
            }
        }

        return true;
    }

    public boolean isRequestCompleted() {
        // Returns false before the first attemptLogin, since request is still null then.
        return request != null && request.isCompleted();
    }


    protected void storeSettings(RefreshResult response, LoadReason trigger, boolean fullSync) {
        // Courses are replaced only when the request included the course list. Otherwise the
        // stored courses are left as they are.
        if (request.includesCourseList()) {
            R payload = getPayload();
            EmpCourseRepository.getInstance().replaceEntities(response, payload.courses, trigger, fullSync);
        }
    }

    public void notifyFeedChanges(RefreshResult response, LoadReason trigger, boolean fullSync) {
        R payload = getPayload();
        // Feed items are replaced whatever the events say. The loop below only counts change
        // events.
        EmpFeedItemRepository.getInstance().replaceEntities(response, payload.getFeedItems(), trigger);

        List<NotificationRecord> events = payload.activities;

        ActivityStackManager manager = ActivityStackManager.getInstance();

        int statAddedFeedItems = 0;
        int statRemovedFeedItems = 0;
        List<String> deletedNotifications = new ArrayList<>();

        // With fullSync true nothing is counted, so no deletion or event follows. With false,
        // events NEW_FEED_ITEM, FEED_ITEM_DELETED "x" and FEED_ITEM_DELETED "y" give one added and
        // two removed, and "x" and "y" are deleted.
        for (NotificationRecord event : events) {
            if (!fullSync && event.changeType == ChangeType.NEW_FEED_ITEM) {
                ++statAddedFeedItems;
            } else if (!fullSync && event.changeType == ChangeType.FEED_ITEM_DELETED) {
                deletedNotifications.add(event.resourceId);
                ++statRemovedFeedItems;
            }
        }

        if (statRemovedFeedItems > 0) {
            EmpFeedItemRepository.getInstance().deleteEntities(trigger.getSourceType(), deletedNotifications);
        }

        // One FEED_ITEMS_CHANGES event is posted per call, however many items changed.
        if (statAddedFeedItems > 0 || statRemovedFeedItems > 0) {
            manager.postEvent(ActivityStackManager.AppEventType.FEED_ITEMS_CHANGES);
        }
    }

    protected abstract void postProcess(RefreshResult response, LoadReason trigger);

    protected abstract void notifyChanges(RefreshResult response, LoadReason trigger);
}
