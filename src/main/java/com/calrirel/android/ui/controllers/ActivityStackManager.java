package com.calrirel.android.ui.controllers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calrirel.android.PmApplication;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.DrawerActivity;
import com.calrirel.android.ui.activities.LoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Centralized view of all activities and event/change message dispatching
 */
public final class ActivityStackManager
{
    // region Definitions

    public enum AppEventType
    {
        // New schedule items are available
        SCHEDULE_NEW_ITEMS(true, true),

        // All schedule items have been seen by the user
        SCHEDULE_ALL_ITEMS_SEEN(true, true),

        // A single notification has been seen
        ONE_NOTIFICATION_SEEN,

        // All notifications have been seen
        ALL_NOTIFICATIONS_SEEN,

        // A notification has been received
        NOTIFICATION_RECEIVED,

        // All feed items have been seen
        ALL_FEED_ITEMS_SEEN(true, true),

        // Feed items have changed
        FEED_ITEMS_CHANGES(true, true),

        // Sent in response to a NEW_FEED_ITEM change
        FEED_ITEM_RECEIVED,

        // Sent in response to a FEED_ITEM_DELETED change
        FEED_ITEM_DELETED,

        // Pending time off data has been seen by the user
        TIME_OFFS_SEEN(true, true),

        // Time off changes have been found
        TIME_OFF_CHANGES(true, true),

        // User has logged out and app needs to clean up appropriately
        LOGOUT,

        // User session is no longer valid and app needs to display login form
        RELOGIN,

        // App is outdated and the user needs to update it
        UPDATE_REQUIRED,

        // User rights changed, hard UI update is needed
        ROLES_AND_RIGHTS_CHANGED(true, false),

        // User rights changed, a soft UI update is needed
        ROLES_AND_RIGHTS_CHANGED_SOFT(true, false),

        // The current user's data has been refreshed
        ME_DATA_UPDATED(true, false),

        // Restart the activity stack
        RESTART_ACTIVITIES,

        // Wi-Fi session is no longer valid and app needs to redirect to Wi-Fi login
        WIFI_LOGIN_REQUIRED,

        // Employee course assignment changes have arrived
        EMP_COURSE_ASSIGNMENT_CHANGES(true, true),

        // Employee course assignment changes have been confirmed as seen by the user
        EMP_COURSE_ASSIGNMENT_CHANGES_SEEN(true, true),

        // Action items have been refreshed
        ACTION_ITEMS_REFRESHED;

        /**
         * Indicates whether this event requires the top drawer activity to refresh
         */
        public final boolean refreshesView;

        /**
         * Indicates whether this event requires the top drawer activity to refresh and navigation visibility to be notified
         */
        public final boolean notifiesNavigation;

        AppEventType()
        {
            this(false, false);
        }

        AppEventType(boolean refreshesView, boolean notifiesNavigation)
        {
            this.refreshesView = refreshesView;
            this.notifiesNavigation = notifiesNavigation;
        }
    }

    /**
     * Handler built with no Looper, so it binds to the thread that first calls pushActivity, and
     * every change and event is handled there. Types travel as enum names in the Bundle.
     */
    private class MessageHandler extends Handler
    {
        private void sendChangeMessage(ChangeType changeType, String resourceId)
        {
            Message message = obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("ChangeType", changeType.toString());
            bundle.putString("ResourceId", resourceId);

            message.setData(bundle);
            sendMessage(message);
        }

        private void sendEventMessage(AppEventType eventType)
        {
            Message message = obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("EventType", eventType.toString());

            message.setData(bundle);
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message message)
        {
            // A message carrying a ChangeType is treated as a change even if it also holds an
            // EventType. valueOf throws on a name the enum does not declare.
            String changeTypeString = message.getData().getString("ChangeType");

            if (changeTypeString != null && !changeTypeString.isEmpty())
            {
                // This is a change event
                ChangeType changeType = ChangeType.valueOf(changeTypeString);
                handleChange(changeType, message.getData().getString("ResourceId"));
            }
            else
            {
                // Try to handle this as general message
                String eventTypeString = message.getData().getString("EventType");

                if (eventTypeString != null && !eventTypeString.isEmpty())
                {
                    // This is a general event
                    AppEventType eventType = AppEventType.valueOf(eventTypeString);
                    // sendEventMessage never puts "Properties", so events posted through postEvent
                    // reach handleEvent with null properties.
                    Serializable serializable = message.getData().getSerializable("Properties");

                    if (serializable != null)
                    {
                        try
                        {
                            // Unchecked cast: only the HashMap type is checked at run time, not
                            // the entry types. A payload of another type falls back to null
                            // properties instead of losing the event.
                            HashMap<String, String> properties = (HashMap<String, String>) serializable;
                            handleEvent(eventType, properties);
                        }
                        catch (Exception ex)
                        {
                            handleEvent(eventType, null);
                        }
                    }
                    else
                    {
                        handleEvent(eventType, null);
                    }
                }
            }
        }
    }

    // endregion

    // region Properties

    private final static String TAG = "r";
    /**
     * Eager singleton; all state below is shared by every caller.
     */
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    /**
     * Ordered bottom to top: the last element is the top activity. pushActivity keeps each
     * instance in here at most once.
     */
    private final List<BaseActivity> activityStack = new ArrayList<BaseActivity>();
    private MessageHandler handler = null;

    /**
     * Indicates that a logout is currently in processing
     */
    private boolean logoutPending = false;

    /**
     * Set by RESTART_ACTIVITIES; cleared when the stack next becomes empty.
     */
    private boolean restartPending = false;

    // endregion

    // region Life cycle

    private ActivityStackManager() { }

    public static ActivityStackManager getInstance()
    {
        return INSTANCE;
    }

    // endregion

    // region Methods

    public void pushActivity(BaseActivity activity)
    {
        // Created on the first push. Until then postChange and postEvent drop messages silently.
        if (handler == null)
        {
            handler = new MessageHandler();
        }

        // Removing first moves a re-pushed activity to the top without a duplicate. Because
        // removeActivity also runs the restart and logout checks, pushing onto an empty stack
        // while a restart is pending starts the landing intent.
        removeActivity(activity);
        activityStack.add(activity);
    }

    /**
     * Remove an activity's reference from the stack
     * @param activity The activity to remove
     */
    public void removeActivity(BaseActivity activity)
    {
        for (ListIterator<BaseActivity> li = activityStack.listIterator(); li.hasNext(); )
        {
            BaseActivity act = li.next();

            // Matches by identity, not by class.
            if (act == activity)
                li.remove();
        }

        // The restart finishes only once every activity has removed itself. The application
        // context is used because no activity is left to start from.
        if (activityStack.isEmpty() && restartPending)
        {
            restartPending = false;
            Context appContext = PmApplication.getInstance().getApplicationContext();
            appContext.startActivity(UserContextManager.getInstance().buildLandingIntent(
                            appContext, UserContextManager.LandingReason.ModesSwitch));
        }
        else if (logoutPending)
        {
            // The logout finishes once the only remaining entry is exactly LoginActivity;
            // subclasses do not count. This check is skipped on the call where a pending restart
            // empties the stack.
            if (activityStack.size() == 1 && activityStack.get(0).getClass().equals(LoginActivity.class))
            {
                logoutPending = false;
                ((LoginActivity) activityStack.get(0)).onLogoutComplete();
            }
        }
    }

    /**
     * Searches activity stack for any active instance matching the provided generic type. Returns it if found.
     * @param activityClass The class of activity to find
     * @return An active activity of the requested type if found
     */
    public BaseActivity findActivity(Class<? extends BaseActivity> activityClass)
    {
        // Scans top down, so the topmost match wins. Only the exact class matches, not subclasses.
        // Returns null if none matches.
        for (int i = activityStack.size() - 1; i >= 0; --i)
        {
            if (activityStack.get(i).getClass().equals(activityClass))
            {
                return activityStack.get(i);
            }
        }

        return null;
    }

    /**
     * May return an activity that is already finishing; use getActiveActivity to skip those.
     */
    public BaseActivity getTopActivity()
    {
        if (!activityStack.isEmpty())
        {
            return activityStack.get(activityStack.size() - 1);
        }

        return null;
    }

    /**
     * Returns the topmost active activity, if any. Ignores all activities that are finishing. This may return the
     * same value as getTopActivity() but it's guaranteed to return an running activity.
     */
    public BaseActivity getActiveActivity()
    {
        if (!activityStack.isEmpty())
        {
            for (int i = activityStack.size() - 1; i >= 0; --i)
            {
                BaseActivity activity = activityStack.get(i);

                if (!activity.isFinishing())
                    return activity;
            }
        }

        return null;
    }

    /**
     * Sends a change message to the top activity on the thread that owns the activity stack holder (main UI)
     * @param changeType Type of change
     * @param id Additional data (ID) associated with change
     */
    public void postChange(ChangeType changeType, String id)
    {
        if (handler != null)
        {
            handler.sendChangeMessage(changeType, id);
        }
    }

    /**
     * Sends an app event to interested activities on the thread that owns the activity stack holder (main UI)
     * @param eventType An instance of {@link AppEventType}
     */
    public void postEvent(AppEventType eventType)
    {
        if (handler != null)
        {
            handler.sendEventMessage(eventType);
        }
    }

    /**
     * Clears all the activities but the provided one
     * @param activityToSkip Activity to skip clearing
     */
    public void finishOtherActivities(Activity activityToSkip)
    {
        // The skip compares classes, so every activity of the same class as activityToSkip
        // survives. A null skips nothing.
        for (BaseActivity ba : activityStack)
        {
            if (activityToSkip != null && ba.getClass().equals(activityToSkip.getClass()))
                continue;

            ba.finish();
        }
    }

    public void finishAllActivities()
    {
        for (int i = activityStack.size() - 1; i >= 0; --i)
        {
            activityStack.get(i).finish();
        }
    }

    /**
     * Handle change from the server.
     */
    private void handleChange(ChangeType ct, String resourceId)
    {
        // With no activities the change is dropped, not queued.
        if (activityStack.isEmpty())
            return;

        switch (ct)
        {
            case NEW_SCHEDULE:
                activityStack.get(activityStack.size()-1).onNewSchedule();
                break;
            case UPDATED_SCHEDULE:
                activityStack.get(activityStack.size()-1).onScheduleUpdated(resourceId);
                break;
            case RESCINDED_SHIFT_OFFER:
            case SHIFT_OFFER_INVALIDATED_BY_SERVER:
                activityStack.get(activityStack.size()-1).onShiftOfferRescinded(resourceId);
                break;
            case SHIFT_OFFER_REQUEST_APPROVED:
                activityStack.get(activityStack.size()-1).onShiftOfferRequestApproved();
                break;
            case SHIFT_OFFER_ACCEPTANCE_APPROVED:
                activityStack.get(activityStack.size()-1).onShiftOfferAcceptanceApproved();
                break;
            case SHIFT_OFFER_REQUEST_DENIED:
                activityStack.get(activityStack.size()-1).onShiftOfferRequestDenied();
                break;
            case SHIFT_OFFER_ACCEPTANCE_DENIED:
                activityStack.get(activityStack.size()-1).onShiftOfferAcceptanceDenied();
                break;
            case TIME_OFF_REQUEST_APPROVED:
                activityStack.get(activityStack.size()-1).onTimeOffRequestApproved();
                break;
            case TIME_OFF_REQUEST_DENIED:
                activityStack.get(activityStack.size()-1).onTimeOffRequestDenied();
                break;
            // These changes go through handleEvent so the drawer refresh and nav notification
            // follow the event's flags.
            case NEW_FEED_ITEM:
                // Handling is defined further below for all these
                handleEvent(AppEventType.FEED_ITEM_RECEIVED, null);
                break;
            case FEED_ITEM_DELETED:
                handleEvent(AppEventType.FEED_ITEM_DELETED, null);
                break;
            case EMPLOYEE_COURSE_ASSIGNMENT_CHANGED:
                handleEvent(AppEventType.EMP_COURSE_ASSIGNMENT_CHANGES, null);
                break;
            default:
                //ignore
                break;
        }
    }

    /**
     * Handle a general app event.
     */
    private void handleEvent(AppEventType eventType, HashMap<String, String> properties)
    {
        // With an empty stack nothing runs: no flag is set and NavVisibility is not notified.
        if (activityStack.isEmpty())
            return;

        // Deal with activity view refresh and main nav regeneration requests
        if ((eventType.refreshesView || eventType.notifiesNavigation) &&
                (getTopActivity() instanceof DrawerActivity))
        {
            // Manage top activity's UI
            ((DrawerActivity)getTopActivity()).setupDrawers(true);
        }

        // Deal with activity-specific messages
        switch (eventType)
        {
            case SCHEDULE_NEW_ITEMS:
                activityStack.get(activityStack.size()-1).onScheduleItemsChanged(false);
                break;
            case SCHEDULE_ALL_ITEMS_SEEN:
                activityStack.get(activityStack.size()-1).onScheduleItemsChanged(true);
                break;

            case FEED_ITEMS_CHANGES:
                activityStack.get(activityStack.size()-1).onFeedItemsChanged();
                break;
            case FEED_ITEM_RECEIVED:
            case FEED_ITEM_DELETED:
            case ALL_FEED_ITEMS_SEEN:
                break;

            case TIME_OFF_CHANGES:
                break;
            case TIME_OFFS_SEEN:
                activityStack.get(activityStack.size()-1).onTimeOffsSeen();
                break;

            case ALL_NOTIFICATIONS_SEEN:
            case ONE_NOTIFICATION_SEEN:
            case NOTIFICATION_RECEIVED:
                break;

            case RELOGIN:
                activityStack.get(activityStack.size()-1).showReLoginAlert();
                break;
            case WIFI_LOGIN_REQUIRED:
                activityStack.get(activityStack.size()-1).showWifiLoginRequiredAlert();
                break;
            // The flag must be set before finishing, so removeActivity starts the landing screen
            // when the last activity removes itself.
            case RESTART_ACTIVITIES:
                restartPending = true;
                finishAllActivities();
                break;
            case UPDATE_REQUIRED:
                activityStack.get(activityStack.size()-1).showUpgradeRequiredAlert();
                break;
            case ACTION_ITEMS_REFRESHED:
                if (getTopActivity() != null)
                    getTopActivity().showBlockingAlertIfApplicable();
                break;

            case LOGOUT:
                // If only LoginActivity remains, the logout completes at once. Otherwise every
                // other activity is finished, and removeActivity completes it when LoginActivity
                // is left alone.
                logoutPending = true;

                if (activityStack.size() == 1 && activityStack.get(0).getClass().equals(LoginActivity.class))
                {
                    logoutPending = false;
                    ((LoginActivity)activityStack.get(0)).onLogoutComplete();
                }
                else
                {
                    Iterator<BaseActivity> it = activityStack.iterator();

                    while (it.hasNext())
                    {
                        BaseActivity ba = it.next();

                        if (ba.getClass().equals(LoginActivity.class))
                            continue;

                        ba.finish();
                    }
                }

                break;

            case EMP_COURSE_ASSIGNMENT_CHANGES:
                // Notify top activity of changes
            activityStack.get(activityStack.size()-1).onCourseAssignmentChanges();
            break;

            case EMP_COURSE_ASSIGNMENT_CHANGES_SEEN:
                break;

            // Falls through on purpose: a soft rights change rebuilds the drawer items and then
            // also calls onUserDataUpdated.
            case ROLES_AND_RIGHTS_CHANGED_SOFT:
                if (getTopActivity() instanceof DrawerActivity)
                    ((DrawerActivity) getTopActivity()).refreshDrawers();
                // fall through
            case ME_DATA_UPDATED:
                if (getTopActivity() != null)
                    getTopActivity().onUserDataUpdated();
                break;

            // A hard rights change calls only onRolesAndRightsChanged, not onUserDataUpdated.
            case ROLES_AND_RIGHTS_CHANGED:
                if (getTopActivity() != null)
                    getTopActivity().showRolesChangedAlert();
                break;

            // Every current constant has a case, so this only logs constants added later without
            // one.
            default:
                if (Log2.isLevelEnabled(android.util.Log.DEBUG))
                    Log2.logTrace(String.format(TAG + " - Unexpected event type [%s]", eventType.toString()));

                break;
        }

        // Runs after the type-specific handling, so listeners see the state that handling left.
        if (eventType.notifiesNavigation)
        {
            NavVisibility.notifyChanged();
        }
    }

    // endregion
}
