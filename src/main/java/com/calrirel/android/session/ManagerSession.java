/*
 * Holds the single manager-mode session. It tracks the selected business unit (the job) and the
 * list of units the user manages, checks permissions against either one, and decides which manager
 * screens may open and which one to show on launch. getInstance marks the session started, which
 * restores the last manager screen from preferences. setActivity records each visited screen, and
 * setStopped saves it, clears the ManagerCache and empties the unit list. Selecting a job through
 * startLoad, performLoad or updateJob stores its id and, once started, refreshes the cache when
 * the id changed. Most methods are synchronized on the instance, so permission checks and job
 * changes run one at a time.
 */
package com.calrirel.android.session;

import android.util.Log;

import com.calrirel.android.business.Business2;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.manager.loaders.PendingLoadTracker;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.EntityStore2;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.gcm.FcmTokenRegistrar;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.DrawerActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerJobApplicationsAlertsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerMessagesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerRosterActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerShiftOffersActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerShiftOffersPhoneActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerTimeOffsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ActionItemsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerContactsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerHomeActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerI9sActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerJobApplicationsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerLearnActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerMilestonesCalendarActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerMilestonesTodayListActivity;

import java.util.Collections;
import java.util.List;

public final class ManagerSession extends JobContext {
	private static final String TAG = "e";

	/**
	 * Created eagerly, and reached only through getInstance.
	 */
	private static final ManagerSession INSTANCE = new ManagerSession();

	/**
	 * Units the user manages. It is null until setBusinessUnits is called and an empty list after
	 * setStopped. hasAnyPermission reads it when forBusinessUnit is false.
	 */
	private List<Business2> businessUnits;
	/**
	 * Owned by this session: refreshBusinessUnit, addCacheListener and getCurrentRefresh go
	 * through it, and setStopped clears its resources.
	 */
	private final ManagerCache cache = new ManagerCache();

	private ManagerSession() {
		mode = ContextMode.ManagerContext;
	}

	public static ManagerSession getInstance() {
		// setStarted runs on every call, but it reads the saved last activity only while isStarted
		// reports false. This keeps repeated getInstance calls from overwriting screens chosen
		// since.
		INSTANCE.setStarted();
		return INSTANCE;
	}

	/**
	 * Checks only the current job, and gives false when no job is selected.
	 */
	public synchronized boolean hasPermission(EmployeePermission permission) {
		return getJob() != null && getJob().hasManagerPrivilege(permission);
	}

	private synchronized boolean canEditFeedItems(boolean forBusinessUnit) {
		return hasAnyPermission(new EmployeePermission[]{EmployeePermission.EditFeedItems}, forBusinessUnit);
	}

	public synchronized boolean canViewContacts(boolean forBusinessUnit) {
		return hasAnyPermission(new EmployeePermission[]{EmployeePermission.ViewContacts}, forBusinessUnit);
	}

	/**
	 * Either the view or the edit permission is enough.
	 */
	public boolean canViewJobApplications(boolean forBusinessUnit) {
		return hasAnyPermission(new EmployeePermission[]{EmployeePermission.ViewJobApplications, EmployeePermission.EditJobApplications}, forBusinessUnit);
	}

	/**
	 * True if any of the six roster, shift-offer or time-off view or edit permissions is held at
	 * the given scope.
	 */
	public synchronized boolean canViewOrEditRequests(boolean forBusinessUnit) {
		return hasAnyPermission(new EmployeePermission[]{EmployeePermission.ViewRoster,
														 EmployeePermission.ViewShiftOffers, EmployeePermission.ViewTimeOffs,
														 EmployeePermission.EditShiftOffers, EmployeePermission.EditTimeOffs,
														 EmployeePermission.EditRoster}, forBusinessUnit);
	}

	/**
	 * With forBusinessUnit true, checks the current job. Otherwise it is true if any unit in
	 * businessUnits grants any listed permission. Null permissions, an empty array, no job or no
	 * units all give false. Example: units U1 with no match and U2 with EditRoster, permissions
	 * {ViewRoster, EditRoster}, forBusinessUnit false, gives true.
	 */
	public synchronized boolean hasAnyPermission(EmployeePermission[] permissions, boolean forBusinessUnit) {
		boolean found = false;
		if (forBusinessUnit) {
			if (getJob() != null && permissions != null) {
				for (EmployeePermission permission : permissions) {
					if (getJob().hasManagerPrivilege(permission)) {
						found = true;
						break;
					}
				}
			}
		} else if (businessUnits != null && permissions != null) {
			for (Business2 employeeBusiness2 : businessUnits) {
				for (EmployeePermission privilege : permissions) {
					if (employeeBusiness2.hasManagerPrivilege(privilege)) {
						found = true;
						// The break leaves only the inner loop, so later units are still visited,
						// but found cannot go back to false.
						break;
					}
				}
			}
		}
		return found;
	}

	// manager mode is always enabled
	public boolean isManagerEnabled(boolean forBusinessUnit) {
		return true;
	}

	/**
	 * True when the feed can be edited or any request permission is held, both checked at the same
	 * scope.
	 */
	public synchronized boolean canViewFeedOrRequests(boolean forBusinessUnit) {
		return canEditFeedItems(forBusinessUnit) || canViewOrEditRequests(forBusinessUnit);
	}

	/**
	 * Reports the account's levels setting. It is false when there is no
	 * current entry or no account.
	 */
	public synchronized boolean isLevelsEnabled() {
		boolean retval = false;
		if (getJob() != null && getJob().account != null) {
			retval = getJob().account.isLevelsEnabled();
		}
		return retval;
	}

	/**
	 * Same null handling as isLevelsEnabled, but reads the account's hasI9Audit field.
	 */
	public synchronized boolean hasI9Audit() {
		boolean retval = false;
		if (getJob() != null && getJob().account != null) {
			retval = getJob().account.hasI9Audit;
		}
		return retval;
	}

	/**
	 * Stores the caller's list as is, and getBusinessUnits hands back that same reference.
	 */
	public synchronized void setBusinessUnits(List<Business2> units) {
		businessUnits = units;
	}

	/**
	 * Linear search by selector id that returns the first match. It returns null when units are
	 * unset or none match. businessId is the argument to equals, so a null id simply fails to
	 * match.
	 */
	public synchronized Business2 findBusinessUnit(String businessId) {
		Business2 retval = null;
		if (businessUnits != null) {
			for (Business2 eb : businessUnits) {
				if (eb.getSelectorId().equals(businessId)) {
					retval = eb;
					break;
				}
			}
		}
		return retval;
	}

	public synchronized List<Business2> getBusinessUnits() {
		return businessUnits;
	}

	/**
	 * Gives 0 when units are unset, so callers need no null check.
	 */
	public synchronized int getBusinessUnitCount() {
		int retval = 0;
		if (businessUnits != null) {
			retval = businessUnits.size();
		}
		return retval;
	}



	/**
	 * True only when none of the five view permissions is held at the given scope. Edit
	 * permissions and EditFeedItems do not count.
	 */
	public synchronized boolean lacksViewPermissions(boolean forBusinessUnit) {
		return !hasAnyPermission(new EmployeePermission[]{EmployeePermission.ViewRoster, EmployeePermission.ViewLearn,
				EmployeePermission.ViewShiftOffers, EmployeePermission.ViewTimeOffs,
				EmployeePermission.ViewI9Status}, forBusinessUnit);
	}

	/**
	 * Decides whether a screen may open in manager mode. If the base context already allows the
	 * screen, that answer stands, and non-managers get only the base answer.
	 */
	@Override
	public boolean isSupportedActivityClass(Class<? extends BaseActivity> aClass) {
		boolean retval = super.isSupportedActivityClass(aClass);
		if (!retval && UserContextManager.getInstance().isManager()) {
			// Each clause reads "not this class, or its permission holds", so a listed screen
			// needs its permission on the current job and an unlisted class passes. Example:
			// ManagerI9sActivity without ViewI9Status gives false, and ManagerRosterActivity with
			// ViewRoster gives true.
			retval =
					(!aClass.equals(ManagerHomeActivity.class) ||
							canOpenHome(true)) &&
					(!aClass.equals(ManagerMessagesActivity.class) ||
							hasPermission(EmployeePermission.EditFeedItems)) &&
					(!aClass.equals(ManagerContactsActivity.class) ||
							hasAnyPermission(new EmployeePermission[]{EmployeePermission.ViewContacts}, true)) &&
					(!aClass.equals(ManagerMilestonesCalendarActivity.class) ||
							hasAnyPermission(new EmployeePermission[]{EmployeePermission.ViewContacts}, true)) &&
					(!aClass.equals(ManagerMilestonesTodayListActivity.class) ||
							hasAnyPermission(new EmployeePermission[]{EmployeePermission.ViewContacts}, true)) &&
					(!aClass.equals(ManagerI9sActivity.class) ||
							hasPermission(EmployeePermission.ViewI9Status)) &&
					(!aClass.equals(ManagerJobApplicationsActivity.class) ||
							hasAnyPermission(new EmployeePermission[]{EmployeePermission.EditJobApplications, EmployeePermission.ViewJobApplications}, true)) &&
					(!aClass.equals(ManagerJobApplicationsAlertsActivity.class) ||
							hasAnyPermission(new EmployeePermission[]{EmployeePermission.EditJobApplications, EmployeePermission.ViewJobApplications}, true)) &&
					(!aClass.equals(ManagerLearnActivity.class) ||
							hasPermission(EmployeePermission.ViewLearn)) &&
					(!aClass.equals(ManagerRosterActivity.class) ||
							hasAnyPermission(new EmployeePermission[]{EmployeePermission.ViewRoster}, true)) &&
					(!aClass.equals(ManagerShiftOffersActivity.class) ||
							hasAnyPermission(new EmployeePermission[]{EmployeePermission.ViewShiftOffers, EmployeePermission.EditShiftOffers}, true)) &&
					(!aClass.equals(ManagerTimeOffsActivity.class) ||
							hasAnyPermission(new EmployeePermission[]{EmployeePermission.ViewTimeOffs, EmployeePermission.EditTimeOffs}, true));
		}

		return retval;
	}

	/**
	 * canOpenHome(true) is true whenever isManagerEnabled returns true, which makes
	 * ManagerHomeActivity the result in that case. Null means neither branch matched.
	 */
	@Override
	protected synchronized Class<? extends BaseActivity> getHomeActivity() {
		Class<? extends BaseActivity> defaultActivity = null;
		if (canOpenHome(true)) {
			defaultActivity = ManagerHomeActivity.class;
		} else if (UserContextManager.getInstance().isManager()) {
			defaultActivity = ManagerContactsActivity.class;
		}
		return defaultActivity;

	}


	/**
	 * Fixed landing screen with no permission check, unlike getHomeActivity.
	 */
	@Override
	public Class<? extends DrawerActivity> getLandingActivity() {
		return ManagerHomeActivity.class;
	}


	/**
	 * Restores the screen saved as the last activity if its permission still holds, and otherwise
	 * falls back to getHomeActivity. Contacts, both milestone screens and action items are
	 * restored here without a permission check. Example: MANAGER_I9 without ViewI9Status yields
	 * getHomeActivity().
	 */
	@Override
	protected synchronized Class<? extends BaseActivity> getDefaultActivity() {
		Class<? extends BaseActivity> defaultActivity = null;
		PmPreferences.LastActivity lastActivity = getLastActivity();
		if (lastActivity == PmPreferences.LastActivity.MANAGER_DASHBOARD) {
			if (canOpenHome(true)) {
				defaultActivity = ManagerHomeActivity.class;
			} else {
				defaultActivity = getHomeActivity();
			}
		} else if (lastActivity == PmPreferences.LastActivity.MANAGER_MESSAGES) {
			if (hasPermission(EmployeePermission.EditFeedItems)) {
				defaultActivity = ManagerMessagesActivity.class;
			} else {
				defaultActivity = getHomeActivity();
			}
		} else if (lastActivity == PmPreferences.LastActivity.MANAGER_CONTACTS) {
			defaultActivity = ManagerContactsActivity.class;
		} else if (lastActivity == PmPreferences.LastActivity.MANAGER_MILESTONES) {
			defaultActivity = ManagerMilestonesCalendarActivity.class;
		} else if (lastActivity == PmPreferences.LastActivity.MANAGER_MILESTONES_LIST) {
			defaultActivity = ManagerMilestonesTodayListActivity.class;
		} else if (lastActivity == PmPreferences.LastActivity.MANAGER_I9) {
			if (hasPermission(EmployeePermission.ViewI9Status)) {
				defaultActivity = ManagerI9sActivity.class;
			} else {
				defaultActivity = getHomeActivity();
			}
		} else if (lastActivity == PmPreferences.LastActivity.MANAGER_LEARN ||
				lastActivity == PmPreferences.LastActivity.MANAGER_LEARN_COMPLETED) {
			if (hasPermission(EmployeePermission.ViewLearn)) {
				defaultActivity = ManagerLearnActivity.class;
			} else {
				defaultActivity = getHomeActivity();
			}
		} else if (lastActivity == PmPreferences.LastActivity.MANAGER_ROSTER) {
			if (hasPermission(EmployeePermission.ViewRoster)) {
				defaultActivity = ManagerRosterActivity.class;
			} else {
				defaultActivity = getHomeActivity();
			}
		} else if (lastActivity == PmPreferences.LastActivity.MANAGER_REQUESTS) {
			// MANAGER_REQUESTS maps to the phone shift-offer screen, which is the class
			// setActivity records it for. The view or the edit permission suffices.
			if (hasPermission(EmployeePermission.ViewShiftOffers) || hasPermission(EmployeePermission.EditShiftOffers)) {
				defaultActivity = ManagerShiftOffersPhoneActivity.class;
			} else {
				defaultActivity = getHomeActivity();
			}
		} else if (lastActivity == PmPreferences.LastActivity.MANAGER_SHIFT_OFFER_REQUESTS) {
			if (hasPermission(EmployeePermission.ViewShiftOffers) || hasPermission(EmployeePermission.EditShiftOffers)) {
				defaultActivity = ManagerShiftOffersActivity.class;
			} else {
				defaultActivity = getHomeActivity();
			}
		} else if (lastActivity == PmPreferences.LastActivity.MANAGER_TIME_OFF_REQUESTS) {
			if (hasPermission(EmployeePermission.ViewTimeOffs) || hasPermission(EmployeePermission.EditTimeOffs)) {
				defaultActivity = ManagerTimeOffsActivity.class;
			} else {
				defaultActivity = getHomeActivity();
			}
		} else if (lastActivity == PmPreferences.LastActivity.MANAGER_APPLICANTS) {
			if (hasPermission(EmployeePermission.ViewJobApplications) || hasPermission(EmployeePermission.EditJobApplications)) {
				defaultActivity = ManagerJobApplicationsActivity.class;
			} else {
				defaultActivity = getHomeActivity();
			}
		} else if (lastActivity == PmPreferences.LastActivity.MANAGER_APPLICANTS_ALERTS) {
			if (hasPermission(EmployeePermission.ViewJobApplications) || hasPermission(EmployeePermission.EditJobApplications)) {
				defaultActivity = ManagerJobApplicationsAlertsActivity.class;
			} else {
				defaultActivity = getHomeActivity();
			}
		} else if (lastActivity == PmPreferences.LastActivity.ACTION_ITEMS) {
			defaultActivity = ActionItemsActivity.class;
		} else {
			defaultActivity = getHomeActivity();
		}
		return defaultActivity;
	}

	/**
	 * canViewJobApplications is evaluated only when isManagerEnabled returns false.
	 */
	@Override
	public synchronized boolean canOpenHome(boolean forBusinessUnit) {
		return isManagerEnabled(forBusinessUnit) ||
				canViewJobApplications(forBusinessUnit);
	}


	/**
	 * The saved activity is read before the base class marks the session started, so isStarted
	 * still reports the earlier state at this point.
	 */
	@Override
	protected synchronized void setStarted() {
		if (!isStarted()) {
			setLastActivity(PmPreferences.getLastManagerActivity());
		}
		super.setStarted();
	}


	/**
	 * Saves the last screen, then drops the cache's resources so the next refresh rebuilds them
	 * through prepareResources. businessUnits becomes an empty list rather than null, so
	 * getBusinessUnitCount gives 0 and findBusinessUnit gives null.
	 */
	@Override
	public synchronized void setStopped() {
		super.setStopped();
		PmPreferences.setLastManagerActivity(getLastActivity());

		cache.clearResources();

		businessUnits = Collections.emptyList();
	}

	/**
	 * Maps a screen class to its LastActivity value and saves it at once, without waiting for
	 * setStopped. An unknown class keeps the previous value, which is saved again.
	 */
	@Override
	public synchronized void setActivity(Class<? extends BaseActivity> aClass) {
		if (aClass.equals(ManagerHomeActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.MANAGER_DASHBOARD);
		} else if (aClass.equals(ManagerMessagesActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.MANAGER_MESSAGES);
		} else if (aClass.equals(ManagerContactsActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.MANAGER_CONTACTS);
		} else if (aClass.equals(ManagerMilestonesCalendarActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.MANAGER_MILESTONES);
		} else if (aClass.equals(ManagerMilestonesTodayListActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.MANAGER_MILESTONES_LIST);
		} else if (aClass.equals(ManagerI9sActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.MANAGER_I9);
		} else if (aClass.equals(ManagerLearnActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.MANAGER_LEARN);
		} else if (aClass.equals(ManagerRosterActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.MANAGER_ROSTER);
		} else if (aClass.equals(ManagerShiftOffersPhoneActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.MANAGER_REQUESTS);
		} else if (aClass.equals(ManagerShiftOffersActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.MANAGER_SHIFT_OFFER_REQUESTS);
		} else if (aClass.equals(ManagerTimeOffsActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.MANAGER_TIME_OFF_REQUESTS);
		} else if (aClass.equals(ManagerJobApplicationsActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.MANAGER_APPLICANTS);
		} else if (aClass.equals(ManagerJobApplicationsAlertsActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.MANAGER_APPLICANTS_ALERTS);
		} else if (aClass.equals(ActionItemsActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.ACTION_ITEMS);
		} else {
			if (Log2.isLevelEnabled(Log.ERROR)) {
				Log2.logVerbose(TAG + "::setLastUsedActivity - unknown activity class - " + aClass);
			}
		}
		PmPreferences.setLastManagerActivity(getLastActivity());
	}



	@Override
	protected synchronized void updateJob(Business2 business, LoadReason loadReason) {
		// Read before the write below, so the comparison afterwards sees the previous unit.
		String oldLastBusinessUnitId = PmPreferences.getStringPref(PmPreferences.PrefKey.PREF_MGR_BUSINESS_UNIT_ID);
		String newBusinessUnitId = business != null ? business.getSelectorId() : null;
		// always record the current business unit id
		PmPreferences.setStringPref(PmPreferences.PrefKey.PREF_MGR_BUSINESS_UNIT_ID, newBusinessUnitId);

		super.updateJob(business, loadReason);

		// only start loads once started
		if (isStarted()) {
			// Runs on every job update after start, even when the unit is unchanged.
			FcmTokenRegistrar.reRegister();

			// reload only when no business unit was stored or it changed
			if (oldLastBusinessUnitId == null ||
					(business != null && !oldLastBusinessUnitId.equals(business.getSelectorId()))) {
				// Example: stored "A" with new unit "B" reaches here, while stored "A" with "A" or
				// with a null business does not. A stored null always reaches here, and
				// refreshBusinessUnit then skips a null business. The cache is overridden and
				// fullLoad is true, so any pending refresh is replaced.
				refreshBusinessUnit(business, loadReason, true);
			}
		}
	}

	/**
	 * A requested unit wins only if the profile has it and it grants manager privileges; otherwise
	 * the base class chooses.
	 */
	@Override
	public synchronized void startLoad(EmployeeProfile employeeProfile, String businessUnitId, LoadReason loadReason) {
		// try use businessUnitId first
		if (businessUnitId != null) {
			Business2 eb = employeeProfile.findEntry(businessUnitId);
			if (eb != null && eb.hasManagerPrivileges()) {
				updateJob(eb, loadReason);
				return;
			}
		}
		super.startLoad(employeeProfile, businessUnitId, loadReason);
	}

	/**
	 * Uses the profile's first searchable entry. A null entry still goes through updateJob, which
	 * stores a null id and refreshes nothing.
	 */
	@Override
	public synchronized void performLoad(EmployeeProfile employeeProfile, LoadReason loadReason) {
		updateJob(employeeProfile.getFirstSearchableEntry(), loadReason);
	}

	/**
	 * overrideCache true starts a new tracked refresh even if one is pending, and a null business
	 * is ignored.
	 */
	public synchronized void refreshBusinessUnit(Business2 business, LoadReason loadReason, boolean fullLoad) {
		if (business != null) {

			cache.refresh(business, true, loadReason, fullLoad);
		}
	}

	/**
	 * Puts the store first in the cache's load order, so it loads first on the next refresh. A
	 * refresh already running keeps the order it copied.
	 */
	public synchronized void addCacheListener(EntityStore2<? extends Entity> store) {
		cache.moveToFront(store);
	}

	/**
	 * Returns the still-pending refresh if there is one; otherwise it starts a foreground,
	 * non-full refresh of the current job. It returns null when there is no job.
	 */
	public synchronized PendingLoadTracker getCurrentRefresh() {
		PendingLoadTracker pending = null;
		if (getJob() != null) {
			pending = cache.refresh(getJob(), false, LoadReason.FOREGROUND_LOAD, false);
		}
		return pending;
	}
}
