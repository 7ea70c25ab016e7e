/*
 * Turns a batch of push notification records into app events and at most one change notice. Each
 * record posts one event: feed item received, feed item deleted, or a generic notification. The
 * batch is then reduced to a single change type and entity id, with schedule updates ranking above
 * new schedules and both ranking above the other listed changes, and that change is posted after
 * the loop. createRequest separately queues a feed sync task.
 */
package com.calrirel.android.notifications2;

import com.calrirel.android.PmApplication;
import com.calrirel.android.login.FeedSyncTask;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.datamodel.notifications.NotificationRecord;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.ui.controllers.ActivityStackManager;

import java.util.List;

public class NotificationDispatcher {
    /**
     * Eagerly created singleton; the private constructor keeps it the only instance.
     */
    private final static NotificationDispatcher instance = new NotificationDispatcher();

    private NotificationDispatcher() {
    }

    public static NotificationDispatcher getInstance() {
        return instance;
    }

    public void dispatchNotifications(List<NotificationRecord> records) {
        // UNKNOWN in both trackers means no record of a listed type has been seen yet.
        ChangeType scheduleUpdated = ChangeType.UNKNOWN;
        ChangeType otherChange = ChangeType.UNKNOWN;
        String entityId = null;
        for (NotificationRecord record : records) {
            // Events are posted per record, so a batch of three records posts three events even
            // though at most one change is posted.
            if (record.changeType == ChangeType.NEW_FEED_ITEM) {
                PmApplication.getInstance().getController().postEvent(ActivityStackManager.AppEventType.FEED_ITEM_RECEIVED);
            }
            else if (record.changeType == ChangeType.FEED_ITEM_DELETED) {
                PmApplication.getInstance().getController().postEvent(ActivityStackManager.AppEventType.FEED_ITEM_DELETED);
            }
            else {
                PmApplication.getInstance().getController().postEvent(ActivityStackManager.AppEventType.NOTIFICATION_RECEIVED);
            }

            switch (record.changeType) {
                case NEW_SCHEDULE: {
                    // A NEW_SCHEDULE never overrides an UPDATED_SCHEDULE already seen, but a later
                    // NEW_SCHEDULE replaces an earlier one's id.
                    if (scheduleUpdated != ChangeType.UPDATED_SCHEDULE) {
                        // no updates to the schedule, so we want to show this shift's details
                        entityId = record.resourceId;
                        scheduleUpdated = ChangeType.NEW_SCHEDULE;
                    }
                    break;
                }
                case UPDATED_SCHEDULE: {
                    // UPDATED_SCHEDULE always takes its own resource id, so the last one in the
                    // batch decides the id.
                    entityId = record.resourceId;
                    scheduleUpdated = ChangeType.UPDATED_SCHEDULE;
                    break;
                }
                case NEW_SHIFT_OFFER:
                case RESCINDED_SHIFT_OFFER:
                case SHIFT_OFFER_INVALIDATED_BY_SERVER:
                case SHIFT_OFFER_REQUEST_APPROVED:
                case SHIFT_OFFER_REQUEST_DENIED:
                case SHIFT_OFFER_ACCEPTANCE_APPROVED:
                case SHIFT_OFFER_ACCEPTANCE_DENIED:
                case SELF_NEW_SHIFT_OFFER:
                case SELF_RESCINDED_SHIFT_OFFER:
                case SELF_SHIFT_OFFER_ACCEPTED:
                case SELF_SHIFT_OFFER_ACCEPTANCE_RETRACTED:
                case NEW_TIME_OFF_REQUEST:
                case RESCINDED_TIME_OFF_REQUEST:
                case TIME_OFF_REQUEST_APPROVED:
                case TIME_OFF_REQUEST_DENIED:
                case SELF_NEW_TIME_OFF_REQUEST:
                case SELF_RESCINDED_TIME_OFF_REQUEST:
                case NEW_FEED_ITEM:
                // otherChange keeps the last such record's type, even when a schedule record
                // supplies the id.
                case FEED_ITEM_DELETED: {
                    // schedule changes take precedence for the entity to show
                    otherChange = record.changeType;
                    if (scheduleUpdated != ChangeType.UPDATED_SCHEDULE && scheduleUpdated != ChangeType.NEW_SCHEDULE) {
                        entityId = record.resourceId;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // For example, records NEW_SHIFT_OFFER (id a), NEW_SCHEDULE (id b) and NEW_FEED_ITEM (id
        // c) post NEW_SCHEDULE with id b. Without the schedule record, they would post
        // NEW_FEED_ITEM with id c.
        if (scheduleUpdated == ChangeType.UPDATED_SCHEDULE) {
            PmApplication.getInstance().getController().postChange(ChangeType.UPDATED_SCHEDULE, entityId);
        }
        else if (scheduleUpdated == ChangeType.NEW_SCHEDULE) {
            PmApplication.getInstance().getController().postChange(ChangeType.NEW_SCHEDULE, entityId);
        }
        else if (otherChange != ChangeType.UNKNOWN) {
            PmApplication.getInstance().getController().postChange(otherChange, entityId);
        }
    }

    /**
     * Submits the task to the application's request queue and returns it so the caller can follow
     * the flow.
     */
    public LoginFlow createRequest(LoadReason loadReason) {
        FeedSyncTask task = new FeedSyncTask(loadReason);
        PmApplication.getInstance().getRequestQueue().submit(task);
        return task;
    }

}
