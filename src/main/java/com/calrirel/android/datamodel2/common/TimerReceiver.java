/*
 * Turns each alarm broadcast into one data action by mapping the intent's action string to a
 * TimerAction constant and switching on it. Refresh actions start a repository load tagged
 * REFRESH_TIMER, UI updater actions only notify a repository's listeners, and prune and expire
 * actions call the repository's prune or expire. Most refresh and UI actions first check a
 * permission on the manager, employee or recruiter context from UserContextManager and skip the
 * work when it is missing, while prune and expire never check.
 */
package com.calrirel.android.datamodel2.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationRepository;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.actionitems.ActionItemRepository;
import com.calrirel.android.avatar.AvatarCache;
import com.calrirel.android.model.employeecontact.EmployeeContactRepository;
import com.calrirel.android.datamodel.empfeed.EmpFeedItemRepository;
import com.calrirel.android.course.CompletedCourseRepository;
import com.calrirel.android.course.EmpCourseRepository;
import com.calrirel.android.roster3.RosterRepository;
import com.calrirel.android.actions.TimeOffRepository;
import com.calrirel.android.i9.I9StatusManager;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.feed.EditFeedItemRepository;
import com.calrirel.android.coursemanagement.MgrCompletedCourseRepository2;
import com.calrirel.android.coursemanagement.MgrCourseRepository;
import com.calrirel.android.roster.ManagerRosterRepository;
import com.calrirel.android.g.shiftoffer.ShiftOfferRepository;
import com.calrirel.android.shiftoffer.TimeOffRequestRepository;
import com.calrirel.android.datamodel.notifications.NotificationRepository;
import com.calrirel.android.recruiter.requisitions.RequisitionRepository;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.business.ManagerPermission;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.business.RecruiterPermission;
import com.calrirel.android.login.PushRegistrationRetryTask;
import com.calrirel.android.session.EmployeeContext;
import com.calrirel.android.session.ManagerSession;
import com.calrirel.android.session.RecruiterSession;
import com.calrirel.android.session.UserContextManager;

/*
 * Receives the refresh timer alarms and dispatches each action to the matching
 * data refresh, prune or UI update.
 */
public class TimerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null action is logged and dropped here because Enum.valueOf throws
        // NullPointerException on null, which fromAction does not catch.
        if (intent.getAction() == null)
        {
            Log2.logVerbose("ALARM: null Action in Intent");
        }
        else
        {
            if (Log2.isLevelEnabled(Log.DEBUG))
            {
                // The trace string is built only when debug logging is on.
                Log2.logTrace("ALARM: " + TimerReceiver.class.getSimpleName() + "/" + intent.getAction() + " Triggered");
            }

            // fromAction never returns null, so switching on it cannot throw; unmatched names
            // arrive as Unknown.
            TimerAction trigger = TimerAction.fromAction(intent.getAction());
            switch (trigger)
            {
                case MeDataRefresh:
                    // Runs without a permission check and uses requestLoad rather than load.
                    MeRepository.getInstance().requestLoad(LoadReason.REFRESH_TIMER);
                    break;
                case AvatarRefresh:
                    // Prunes the avatar cache rather than fetching anything.
                    AvatarCache.getInstance().pruneCache();
                    break;

                case ManagerContactListRefresh:
                    // Manager actions check EmployeePermission values against the manager context,
                    // and the load is skipped when the permission is missing.
                    if (managerAccess().hasPermission(EmployeePermission.ViewContacts))
                    {
                        // The trigger's name is passed as the second argument, and false as the
                        // third for most loads here; only the employee contact list and action
                        // item loads pass true.
                        EmployeeRepository.getInstance().load(LoadReason.REFRESH_TIMER, trigger.toString(), false);
                    }
                    break;
                case ManagerShiftOfferRefresh:
                    if (managerAccess().hasPermission(EmployeePermission.ViewShiftOffers))
                    {
                        ShiftOfferRepository.getInstance().load(LoadReason.REFRESH_TIMER, trigger.toString(), false);
                    }
                    break;
                case ManagerShiftOfferPrune:
                    // Prune and expire run without any permission check.
                    ShiftOfferRepository.getInstance().prune();
                    break;
                case ManagerShiftOfferExpire:
                    ShiftOfferRepository.getInstance().expire();
                    break;
                case ManagerTimeOffRefresh:
                    if (managerAccess().hasPermission(EmployeePermission.ViewTimeOffs))
                    {
                        TimeOffRequestRepository.getInstance().load(LoadReason.REFRESH_TIMER, trigger.toString(), false);
                    }
                    break;
                case ManagerTimeOffPrune:
                    TimeOffRequestRepository.getInstance().prune();
                    break;
                case ManagerRosterRefresh:
                    if (managerAccess().hasPermission(EmployeePermission.ViewRoster))
                    {
                        ManagerRosterRepository.getInstance().load(LoadReason.REFRESH_TIMER, trigger.toString(), false);
                    }
                    break;
                case ManagerRosterLiveUpdate:
                    // Same permission as the roster refresh, but this only notifies listeners
                    // instead of loading.
                    if (managerAccess().hasPermission(EmployeePermission.ViewRoster))
                    {
                        ManagerRosterRepository.getInstance().notifyRefreshed();
                    }
                    break;
                case EmployeeTimeOffPrune:
                    TimeOffRepository.getInstance().prune();
                    break;
                case EmployeeRosterMidnightRefresh:
                    // Employee actions check ManagerPermission values against the employee
                    // context.
                    if (employeeAccess().hasPermission(ManagerPermission.ViewSchedule))
                    {
                        RosterRepository.getInstance().load(LoadReason.REFRESH_TIMER, trigger.toString(), false);
                    }
                    break;
                case EmployeeRosterPrune:
                    RosterRepository.getInstance().prune();
                    break;
                case EmployeeShiftOfferPrune:
                    // A different ShiftOfferRepository from the manager cases, named in full
                    // because the imported one has the same simple name.
                    com.calrirel.android.data.shiftoffer.ShiftOfferRepository.getInstance().prune();
                    break;
                case EmployeeShiftOfferExpire:
                    com.calrirel.android.data.shiftoffer.ShiftOfferRepository.getInstance().expire();
                    break;
                case NotificationRefresh:
                    // Notification refresh and prune, like the completed course refresh below, are
                    // not gated by any permission.
                    NotificationRepository.getInstance().load(LoadReason.REFRESH_TIMER, trigger.toString(), false);
                    break;
                case NotificationPrune:
                    NotificationRepository.getInstance().prune();
                    break;
                case EmployeeCourseListUIUpdater:
                    if (employeeAccess().hasPermission(ManagerPermission.ViewLearn))
                    {
                        // The employee course UI update requires ViewLearn on the employee
                        // context.
                        EmpCourseRepository.getInstance().notifyRefreshed();
                    }
                    break;
                case EmployeeCompletedCourseRefresh:
                    CompletedCourseRepository.getInstance().load(LoadReason.REFRESH_TIMER, trigger.toString(), false);
                    break;


                case EmployeeNextShiftUIUpdater:
                    // Either the schedule or the roster permission is enough for the shift and
                    // time-off UI updates.
                    if (employeeAccess().hasAnyPermission(ManagerPermission.ViewSchedule, ManagerPermission.ViewRoster))
                    {
                        RosterRepository.getInstance().notifyRefreshed();
                    }
                    break;
                case EmployeeCurrentShiftUIUpdater:
                    if (employeeAccess().hasAnyPermission(ManagerPermission.ViewSchedule, ManagerPermission.ViewRoster))
                    {
                        // Unlike the other UI updaters, this calls notifyChanged instead of
                        // notifyRefreshed.
                        RosterRepository.getInstance().notifyChanged();
                    }
                    break;

                case EmployeeNextTimeOffUIUpdater:
                    if (employeeAccess().hasAnyPermission(ManagerPermission.ViewSchedule, ManagerPermission.ViewRoster))
                    {
                        // The time-off UI notification reuses the roster permissions, not a
                        // time-off one.
                        TimeOffRepository.getInstance().notifyRefreshed();
                    }
                    break;
                case EmployeeMessagesUIUpdater:
                    if (employeeAccess().hasPermission(ManagerPermission.ViewFeedItems))
                    {
                        EmpFeedItemRepository.getInstance().notifyRefreshed();
                    }
                    break;

                case ManagerCourseListUIUpdater:
                    if (managerAccess().hasPermission(EmployeePermission.ViewLearn))
                    {
                        // Manager course UI updates and loads all use ViewLearn.
                        MgrCourseRepository.getInstance().notifyRefreshed();
                    }
                    break;
                case ManagerCompletedCourseListUIUpdater:
                    if (managerAccess().hasPermission(EmployeePermission.ViewLearn))
                    {
                        MgrCompletedCourseRepository2.getInstance().notifyRefreshed();
                    }
                    break;

                case ManagerCourseListRefresh:
                    if (managerAccess().hasPermission(EmployeePermission.ViewLearn))
                    {
                        MgrCourseRepository.getInstance().load(LoadReason.REFRESH_TIMER, trigger.toString(), false);
                    }
                    break;
                case ManagerCompletedCourseListRefresh:
                    if (managerAccess().hasPermission(EmployeePermission.ViewLearn))
                    {
                        MgrCompletedCourseRepository2.getInstance().load(LoadReason.REFRESH_TIMER, trigger.toString(), false);
                    }
                    break;
                case EmployeeContactListRefresh:
                    // Runs with no permission check and passes true as the third argument.
                    EmployeeContactRepository.getInstance().load(LoadReason.REFRESH_TIMER, trigger.toString(), true);
                    break;
                case NotificationRegistration:
                    // The intent itself is passed on rather than a repository being called.
                    PushRegistrationRetryTask.handleRetryIntent(intent);
                    break;
                case ManagerFeedItemRefresh:
                    if (managerAccess().hasPermission(EmployeePermission.EditFeedItems))
                    {
                        // The feed refresh requires EditFeedItems, not a view permission.
                        EditFeedItemRepository.getInstance().load(LoadReason.REFRESH_TIMER, trigger.toString(), false);
                    }
                    break;
                case RecruiterRequisitionsRefresh:
                    // Gated on the recruiter context having a current business, not on a
                    // permission.
                    if (recruiterAccess().getCurrentBusiness() != null)
                    {
                        RequisitionRepository.getInstance().load(LoadReason.REFRESH_TIMER, trigger.toString(), false);
                    }
                    break;
                case RecruiterRequisitionsUIRefresh:
                    // The UI refresh instead requires the EditRequisition permission.
                    if (recruiterAccess().hasPermission(RecruiterPermission.EditRequisition))
                    {
                        RequisitionRepository.getInstance().notifyRefreshed();
                    }
                    break;
                case ManagerJobApplicationsRefresh:
                    if (managerAccess().hasPermission(EmployeePermission.ViewJobApplications))
                    {
                        ManagerJobApplicationRepository.getInstance().load(LoadReason.REFRESH_TIMER, trigger.toString(), false);
                    }
                    break;
                case ActionItemsRefresh:
                    // Like the contact list refresh, this load is ungated and passes true.
                    ActionItemRepository.getInstance().load(LoadReason.REFRESH_TIMER, trigger.toString(), true);
                    break;
                case ManagerI9StatusRefresh:
                    if (managerAccess().hasPermission(EmployeePermission.ViewI9Status))
                    {
                        // I9 status loads through I9StatusManager rather than a repository, gated
                        // on ViewI9Status.
                        I9StatusManager.getInstance().load(LoadReason.REFRESH_TIMER, trigger.toString(), false);
                    }
                    break;
                case Unknown:
                    // Names with no enum constant land here and are only logged.
                    Log2.logVerbose("ALARM: TimerReceiver ignored unknown action: " + intent.getAction());
                    break;
            }
        }
    }

    /**
     * The three accessors read the context from UserContextManager on every call, so each alarm
     * checks the user's state at the time it fires.
     */
    private static EmployeeContext employeeAccess()
    {
        return UserContextManager.getInstance().getEmployeeContext();
    }

    private static ManagerSession managerAccess()
    {
        return UserContextManager.getInstance().getManagerContext();
    }

    private static RecruiterSession recruiterAccess()
    {
        return UserContextManager.getInstance().getRecruiterContext();
    }

    /**
     * Each constant's name is the exact intent action string matched by fromAction, so renaming a
     * constant stops intents carrying the old name from matching and sends them to Unknown.
     */
    public enum TimerAction
    {
        Unknown,
        MeDataRefresh,
        AvatarRefresh,
        ManagerContactListRefresh,
        ManagerShiftOfferRefresh,
        ManagerShiftOfferPrune,
        ManagerShiftOfferExpire,
        ManagerTimeOffRefresh,
        ManagerTimeOffPrune,
        ManagerRosterRefresh,
        ManagerRosterLiveUpdate,
        EmployeeTimeOffPrune,
        EmployeeRosterMidnightRefresh,
        EmployeeRosterPrune,
        EmployeeShiftOfferPrune,
        EmployeeShiftOfferExpire,
        NotificationRefresh,
        NotificationPrune,
        EmployeeCourseListUIUpdater,
        EmployeeCompletedCourseRefresh,
        ManagerCourseListRefresh,
        ManagerCompletedCourseListRefresh,
        ManagerCourseListUIUpdater,
        ManagerCompletedCourseListUIUpdater,
        NotificationRegistration,
        ManagerFeedItemRefresh,
        ManagerI9StatusRefresh,
        EmployeeNextShiftUIUpdater,
        EmployeeCurrentShiftUIUpdater,
        EmployeeNextTimeOffUIUpdater,
        EmployeeMessagesUIUpdater,
        GCMRegistrationRetryTimer,
        ManagerRequisitionsRefresh,
        RecruiterRequisitionsRefresh,
        RecruiterRequisitionsUIRefresh,
        ManagerJobApplicationsRefresh,
        EmployeeContactListRefresh,
        ActionItemsRefresh;

        private static TimerAction fromAction(String action)
        {
            try
            {
                // valueOf is case-sensitive and matches only the constant name, e.g.
                // "MeDataRefresh" but not "meDataRefresh".
                return TimerAction.valueOf(action);
            }
            catch (IllegalArgumentException e)
            {
                // Any unmatched name maps to Unknown instead of letting the exception reach
                // onReceive.
                return TimerAction.Unknown;
            }
        }
    }
}
