/*
 * Holds the employee-mode session singleton: whether the signed-in person has access, which
 * employee screen was last shown, and which job is current. getInstance starts it on every call,
 * but the saved last screen and the access flag are read only on the first start. setStopped
 * clears access, saves the last screen and clears the fallback item source. The permission checks
 * feed getDefaultActivity, which turns the saved screen back into an activity class or falls back
 * to the home screen. Job selection runs through startLoad and updateJob into the inherited
 * JobContext, which stores the job and notifies listeners, and setActivity records each screen
 * shown.
 */
package com.calrirel.android.session;

import com.calrirel.android.PmApplication;
import com.calrirel.android.business.Business2;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.business.JobPosition;
import com.calrirel.android.business.ManagerPermission;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.manager.loaders.PendingLoadTracker;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.LastActivity;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.DrawerActivity;
import com.calrirel.android.ui.activities.NotHiredActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeCoursesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeCoursesCompletedActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeHomeActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeMessagesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeNotificationsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeSchedulesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeTimeOffsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ActionItemsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.EmployeeContactsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.EmployeeEditInfoActivity;
import com.calrirel.android.ui.activities.toplevel.tab.EmployeeMyAvailabilityActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Context singleton controlling state and access to data for employee operations.
 */
public final class EmployeeContext extends JobContext {
    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance, so callers reach it through getInstance.
     */
    private final static EmployeeContext instance = new EmployeeContext();

    /**
     * Guarded by this instance's lock. setStarted and loadFeatures set it from the profile's
     * hasAnyEntries, and setStopped clears it; every permission check returns false while it is
     * false.
     */
    private boolean accessGranted;
    /**
     * Supplies the action item and notification repositories for getCurrentRefresh, and is cleared
     * in setStopped.
     */
    private final DefaultItemSource fallbackSource = new DefaultItemSource();

    private EmployeeContext() {
        // mode is inherited; this value marks the context as the employee one.
        mode = ContextMode.EmployeeContext;
    }

    public static EmployeeContext getInstance() {
        // Runs on every lookup, but setStarted does its start-up work only while the context is
        // not started.
        instance.setStarted();
        return instance;
    }

    /**
     * Get all jobs for this employee profile that are schedule and roster enabled
     */
    public synchronized List<Business2> getActiveJobs() {
        // A fresh list is returned each time, and it is empty when the profile has no primary
        // entries.
        List<Business2> list = new ArrayList<>();
        List<Business2> jobs = MeRepository.getInstance().getCurrent().getPrimaryEntries();
        if (jobs != null) {
            for (Business2 job : jobs) {
                // A job qualifies only when both flags hold; a job with scheduling on and roster
                // off is left out.
                if (job.getAccount().isScheduleEnabled() && job.getAccount().rosterEnabled) {
                    list.add(job);
                }
            }
        }
        return list;
    }

    /**
     * Get all jobs for this profile
     */
    public synchronized List<Business2> getAllJobs() {
        // Returns the profile's tertiary entries as given, without the schedule and roster filter
        // that getActiveJobs applies.
        return MeRepository.getInstance().getCurrent().getTertiaryEntries();
    }

    /**
     * Whether the current employee job has any of the given privileges.
     *
     * @param perms The privileges to test for.
     * @return True if there is an employee job and it has one of the privileges.
     */
    public synchronized boolean hasAnyPermission(ManagerPermission... perms) {
        // Without access no permission counts, not even the session-wide ones.
        if (!isAccessGranted()) return false;
        boolean result = false;
        // Each pass overwrites result, but the loop breaks on the first true, so the outcome is an
        // OR over perms; an empty argument list gives false.
        for (ManagerPermission managerPermission : perms) {
            // ViewSchedule and ViewRoster come from session-wide flags rather than from the
            // current job. For example, (ViewSchedule, ViewLearn) with anyScheduleEnabled false
            // and a job holding ViewLearn gives false on the first pass and true on the second.
            if (managerPermission == ManagerPermission.ViewSchedule) {
                result = PmApplication.getSessionData() != null && PmApplication.getSessionData().anyScheduleEnabled;
            } else if (managerPermission == ManagerPermission.ViewRoster) {
                result = PmApplication.getSessionData() != null && PmApplication.getSessionData().anyEmployeeRosterEnabled;
            } else {
                result = getJob() != null && getJob().hasEmployeePrivilege(managerPermission);
            }
            if (result) {
                break;
            }

        }
        return result;
    }

    /**
     * check if app is ready for the user to take action on
     */
    public synchronized boolean isAppReady() {
        // False both when there is no session data yet and when the session data has no entry
        // list.
        return PmApplication.getSessionData() != null && PmApplication.getSessionData().hasEntryList();
    }


    /**
     * True when contacts are viewable and no job position has the managerial flag set.
     */
    synchronized public boolean hasActiveSubordinates () {
        if(!getJob().getAccount().employeeCanViewContacts) {
            return false;
        }
        // A job with no positions gives false, so a true result needs at least one position and no
        // managerial one.
        if (!getJob().getJobPositions().isEmpty()){
            for (JobPosition position : getJob().getJobPositions()) {
                if (position.managerial)
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Get whether the current employee has the given privilege in their current job.
     *
     * @param perm The privilege to test for.
     * @return True if there is an employee job and it has the privilege.
     */
    public synchronized boolean hasPermission(ManagerPermission perm) {
        if (!isAccessGranted()) return false;
        // Same split as hasAnyPermission: schedule and roster are answered from session data, and
        // every other privilege from the current job, which may be null.
        if (perm == ManagerPermission.ViewSchedule) {
            return PmApplication.getSessionData() != null && PmApplication.getSessionData().anyScheduleEnabled;
        }
        if (perm == ManagerPermission.ViewRoster) {
            return PmApplication.getSessionData() != null && PmApplication.getSessionData().anyEmployeeRosterEnabled;
        }
        return getJob() != null && getJob().hasEmployeePrivilege(perm);
    }

    public synchronized boolean isAccessGranted() {
        return accessGranted;
    }

    public synchronized PendingLoadTracker getCurrentRefresh() {
        // With no current job the caller gets null instead of a tracker.
        if (getJob() != null) {
            // Passes the current job to the fallback source with a foreground reason and returns
            // whatever tracker refresh gives back.
            return fallbackSource.refresh(getJob(), false, LoadReason.FOREGROUND_LOAD, false);
        }
        return null;
    }

    /**
     * Re-derives the access flag from a freshly loaded profile, so the profile must not be null.
     */
    public synchronized void loadFeatures(EmployeeProfile profile) {
        // access is granted if the employee has any entries
        accessGranted = profile.hasAnyEntries();
        profile.hasPrimaryEntries();
        profile.hasSecondaryEntries();
    }

    @Override
    public boolean isSupportedActivityClass(Class<? extends BaseActivity> activity) {
        // The superclass's screens are checked first, and the ten employee screens are tried only
        // if it rejects the class. ActionItemsActivity and NotHiredActivity are not in this list.
        boolean result = super.isSupportedActivityClass(activity);
        if (!result) {
            result = activity.equals(EmployeeHomeActivity.class) ||
                    activity.equals(EmployeeContactsActivity.class) ||
                    activity.equals(EmployeeEditInfoActivity.class) ||
                    activity.equals(EmployeeCoursesActivity.class) ||
                    activity.equals(EmployeeCoursesCompletedActivity.class) ||
                    activity.equals(EmployeeMessagesActivity.class) ||
                    activity.equals(EmployeeMyAvailabilityActivity.class) ||
                    activity.equals(EmployeeNotificationsActivity.class) ||
                    activity.equals(EmployeeSchedulesActivity.class) ||
                    activity.equals(EmployeeTimeOffsActivity.class);
        }
        return result;
    }

    @Override
    protected synchronized Class<? extends BaseActivity> getHomeActivity() {
        return EmployeeHomeActivity.class;
    }

    @Override
    public Class<? extends DrawerActivity> getLandingActivity() {
      // Same screen as getHomeActivity, but typed as a DrawerActivity.
      return EmployeeHomeActivity.class;
    }

    @Override
    protected synchronized Class<? extends BaseActivity> getDefaultActivity() {
        // Maps the saved screen back to its activity, and falls back to home whenever the
        // privilege that screen needs is missing.
        LastActivity last = getLastActivity();
            if (last == LastActivity.EMPLOYEE_DASHBOARD) {
                return hasAnyPermission(ManagerPermission.ViewSchedule, ManagerPermission.ViewLearn) ?
                        EmployeeHomeActivity.class : getHomeActivity();
            }
            else if (last == LastActivity.EMPLOYEE_CONTACTS) {
                // Contacts need only a non-empty entry list on the current profile, not a
                // privilege.
                return !MeRepository.getInstance().getCurrent().getAllEntries().isEmpty() ? EmployeeContactsActivity.class : getHomeActivity();
            }
            else if (last == LastActivity.EMPLOYEE_MESSAGES) {
                return hasPermission(ManagerPermission.ViewFeedItems) ? EmployeeMessagesActivity.class : getHomeActivity();
            }
            else if (last == LastActivity.EMPLOYEE_EDIT_INFO) {
                // Edit info is restored without any privilege check.
                return EmployeeEditInfoActivity.class;
            }
            else if (last == LastActivity.EMPLOYEE_AVAILABILITY) {
                return hasPermission(ManagerPermission.ViewAvailability) ? EmployeeMyAvailabilityActivity.class : getHomeActivity();
            }
            else if (last == LastActivity.EMPLOYEE_LEARN) {
                return hasPermission(ManagerPermission.ViewLearn) ? EmployeeCoursesActivity.class : getHomeActivity();
            }
            else if (last == LastActivity.EMPLOYEE_LEARN_COMPLETED) {
                return hasPermission(ManagerPermission.ViewLearn) ? EmployeeCoursesCompletedActivity.class : getHomeActivity();
            }
            else if (last == LastActivity.EMPLOYEE_SCHEDULE) {
                return hasPermission(ManagerPermission.ViewSchedule) ? EmployeeSchedulesActivity.class : getHomeActivity();
            }
            else if (last == LastActivity.EMPLOYEE_TIME_OFF) {
                // Either privilege is enough; with ViewSchedule false and EditTimeOffs true, time
                // off still opens.
                return (hasPermission(ManagerPermission.ViewSchedule) || hasPermission(ManagerPermission.EditTimeOffs)) ? EmployeeTimeOffsActivity.class : getHomeActivity();
            }
        else if (last == LastActivity.EMPLOYEE_NOTIFICATIONS) {
            return hasPermission(ManagerPermission.ViewSchedule) ? EmployeeNotificationsActivity.class : getHomeActivity();
        }
            else if (last == LastActivity.ACTION_ITEMS) {
                // Action items are restored without any privilege check.
                return ActionItemsActivity.class;
            }
            // Reached for EMPLOYEE_NO_SCHEDULE, for a null last screen and for any value not
            // matched above.
            return getHomeActivity();

    }

    @Override
    public synchronized boolean canOpenHome(boolean forBusinessUnit) {
        // Always reports true, whatever forBusinessUnit is.
        return true;
    }

    @Override
    protected synchronized void setStarted() {
        if (!isStarted()) {
            // Only the first start reads the saved screen; later calls keep the in-memory value
            // that setActivity maintains.
            LastActivity lastActivity = PmPreferences.getLastEmployeeActivity();
            setLastActivity(lastActivity);
            EmployeeProfile profile = MeRepository.getInstance().getCurrent();
            // With no current profile, access stays off until loadFeatures runs or the context
            // starts again.
            if (profile != null) {
                accessGranted = profile.hasAnyEntries();
                profile.hasPrimaryEntries();
                profile.hasSecondaryEntries();
            }
            else
                accessGranted = false;
        }
        // Runs on every call, after the employee state above has been filled in.
        super.setStarted();
    }

    @Override
    public synchronized void setStopped() {
        // Runs first, so JobContext drops the job and time zone before access is revoked and the
        // screen is saved.
        super.setStopped();
        accessGranted = false;
        // Saves whatever screen lastActivity holds after super.reset has run.
        PmPreferences.setLastEmployeeActivity(getLastActivity());
        // Lets the fallback source drop its repositories; DefaultItemSource adds them again only
        // while its list is empty.
        fallbackSource.clearResources();
    }

    @Override
    public synchronized void setActivity(Class<? extends BaseActivity> activity) {
        // A class with no mapping leaves the last screen unchanged, and that unchanged value is
        // still saved below.
        if (activity.equals(EmployeeHomeActivity.class))
            setLastActivity(LastActivity.EMPLOYEE_DASHBOARD);
        else if (activity.equals(EmployeeContactsActivity.class))
            setLastActivity(LastActivity.EMPLOYEE_CONTACTS);
        else if (activity.equals(EmployeeMessagesActivity.class))
            setLastActivity(LastActivity.EMPLOYEE_MESSAGES);
        else if (activity.equals(EmployeeEditInfoActivity.class))
            setLastActivity(LastActivity.EMPLOYEE_EDIT_INFO);
        else if (activity.equals(EmployeeMyAvailabilityActivity.class))
            setLastActivity(LastActivity.EMPLOYEE_AVAILABILITY);
        else if (activity.equals(ActionItemsActivity.class))
            setLastActivity(LastActivity.ACTION_ITEMS);
        else if (activity.equals(EmployeeCoursesActivity.class))
            setLastActivity(LastActivity.EMPLOYEE_LEARN);
        else if (activity.equals(EmployeeCoursesCompletedActivity.class))
            setLastActivity(LastActivity.EMPLOYEE_LEARN_COMPLETED);
        else if (activity.equals(EmployeeSchedulesActivity.class))
            setLastActivity(LastActivity.EMPLOYEE_SCHEDULE);
        else if (activity.equals(EmployeeTimeOffsActivity.class))
            setLastActivity(LastActivity.EMPLOYEE_TIME_OFF);
        else if (activity.equals(EmployeeNotificationsActivity.class))
            setLastActivity(LastActivity.EMPLOYEE_NOTIFICATIONS);
        else if (activity.equals(NotHiredActivity.class)){
            // getDefaultActivity has no branch for this value, so it later reopens the home
            // screen.
            setLastActivity(LastActivity.EMPLOYEE_NO_SCHEDULE);
        }
        // Saved on every screen switch, and setStarted reads it back on the next start.
        PmPreferences.setLastEmployeeActivity(getLastActivity());
    }

    @Override
    protected synchronized void updateJob(Business2 job, LoadReason reason) {
        // Written before super.updateJob notifies listeners, so the stored id already matches when
        // they run; a null job stores null.
        PmPreferences.setStringPref(PrefKey.PREF_EMP_BUSINESS_UNIT_ID, job != null ? job.getSelectorId() : null);
        super.updateJob(job, reason);
    }

    @Override
    public synchronized void startLoad(EmployeeProfile me, String selectorId, LoadReason reason) {
        Business2 job = null;
        // A known selector id switches straight to that job. A null id, or one not found in the
        // profile, falls through to super.startLoad, which calls performLoad and so picks the
        // preferred entry.
        if (selectorId != null) {
            job = me.findEntry(selectorId);
            if (job != null) {
                updateJob(job, reason);
                return;
            }
        }
        super.startLoad(me, selectorId, reason);
    }

    @Override
    public synchronized void performLoad(EmployeeProfile me, LoadReason reason) {
        // If the preferred entry is null, updateJob stores a null id and JobContext falls back to
        // the default time zone.
        updateJob(me.getPreferredEntry(), reason);
    }
}
