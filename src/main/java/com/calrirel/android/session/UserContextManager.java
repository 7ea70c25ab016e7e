/*
 * Keeps the single app-wide record of which role (recruiter, manager or employee) the signed-in
 * user is acting in, and owns one session object per role. getInstance runs a one-time setup: it
 * fills the three sessions, restores the last mode from preferences, registers with MeRepository
 * and applies any profile already loaded. Each later profile from MeRepository goes through
 * update, refreshFromTimer and applyUserState. That path reloads every session and compares
 * business ids and privilege sets to post a restart, soft-change or plain update event, then
 * rechecks the mode. buildLandingIntent maps the mode to the next screen, and clearSession drops
 * all state so the next getInstance starts over.
 */
package com.calrirel.android.session;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrirel.android.PmApplication;
import com.calrirel.android.business.Business;
import com.calrirel.android.business.Business2;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.business.ManagerPermission;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.business.RecruiterPermission;
import com.calrirel.android.datamodel2.common.DefaultStore;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.NamedObservable;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.LoginActivity;
import com.calrirel.android.ui.activities.NotHiredActivity;
import com.calrirel.android.ui.controllers.ActivityStackManager;

import java.util.EnumSet;
import java.util.Observable;
import java.util.Observer;

/**
 * Manage user states.
 * Maintain states for employee, manager and recruiter contexts and transition between them.
 */
public final class UserContextManager implements Observer {
	/**
	 * Created eagerly with an empty constructor, so the session fields stay null until startup
	 * runs.
	 */
	private static final UserContextManager INSTANCE = new UserContextManager();

	/**
	 * Set by ensureInitialized and cleared by clearSession; it makes the MeRepository registration
	 * happen once per session.
	 */
	private boolean initialized;
	/**
	 * State of the employee aspect
	 */
	private EmployeeContext employeeContext;
	/**
	 * State of the manager aspect
	 */
	private ManagerSession managerContext;
	/**
	 * State of the recruiter aspect
	 */
	private RecruiterSession recruiterContext;
	/**
	 * Current user context
	 */
	private ContextMode contextMode;

	/**
	 * Selector id of the profile last applied without restart, null after clearSession;
	 * nullToEmpty makes null compare equal to an empty id.
	 */
	private String lastBusinessUnitId;

	private final DefaultStore observers = new DefaultStore();

	private UserContextManager() {
	}

	/**
	 * Chooses the target from the top activity: no activity gives the role's default,
	 * LoginActivity gives the role's home, NotHiredActivity finishes every activity first and then
	 * gives home, and any other screen is reopened by its own class so a mode change keeps the
	 * current screen.
	 */
	private synchronized Intent buildActivityIntent(Context context, RoleContext roleContext) {
		Intent activityIntent;
		BaseActivity activity = PmApplication.getInstance().getController().getTopActivity();
		if (activity == null) {
			activityIntent = new Intent(context, roleContext.getDefaultActivity());
		} else {
			if (activity.getClass().equals(LoginActivity.class)) {
				activityIntent = new Intent(context, roleContext.getHomeActivity());
			} else if (activity.getClass().equals(NotHiredActivity.class)) {
				PmApplication.getInstance().getController().finishAllActivities();
				activityIntent = new Intent(context, roleContext.getHomeActivity());
			} else {
				activityIntent = new Intent(context, activity.getClass());
			}
		}
		return activityIntent;
	}

	/**
	 * Tells whether the user still qualifies for the session's role; recruiter and manager come
	 * from the current profile, employee from the session's access flag, and null or
	 * NotInitialized gives false.
	 */
	private synchronized boolean isContextActive(RoleContext roleContext) {
		boolean result = false;
		if (roleContext != null) {
			switch (roleContext.getMode()) {
				case RecruiterContext:
					result = isRecruiter();
					break;
				case ManagerContext:
					result = isManager();
					break;
				case EmployeeContext:
					result = getEmployeeContext().isAccessGranted();
					break;
			}
		}
		return result;
	}

	/**
	 * @return the {@link EmployeeContext} related to the current logged in user.
	 */
	public static EmployeeContext getEmployeeContext() {
		// These static accessors call startup directly rather than ensureInitialized, so they
		// refill a missing session without registering the observer, and they also reload
		// contextMode from preferences.
		if (INSTANCE.employeeContext == null) {
			INSTANCE.startup();
		}
		return INSTANCE.employeeContext;
	}

	public static UserContextManager getInstance() {
		INSTANCE.ensureInitialized();
		return INSTANCE;
	}

	/**
	 * @return the {@link ManagerSession} related to the current logged in user.
	 */
	public static ManagerSession getManagerContext() {
		if (INSTANCE.managerContext == null) {
			INSTANCE.startup();
		}
		return INSTANCE.managerContext;
	}

	/**
	 * @return the {@link RecruiterSession} related to the current logged in user.
	 */
	public static RecruiterSession getRecruiterContext() {
		if (INSTANCE.recruiterContext == null) {
			INSTANCE.startup();
		}
		return INSTANCE.recruiterContext;
	}

	/**
	 * startup must run first, because applyUserState dereferences all three sessions. isOnRestore
	 * is true here, so a change that needs a restart only posts the event and never clears the
	 * session during initialization.
	 */
	private synchronized void ensureInitialized() {
		if (!initialized) {
			startup();
			MeRepository.getInstance().addObserver(this);
			initialized = true;
			EmployeeProfile profile = MeRepository.getInstance().getCurrent();
			if (profile != null)
				applyUserState(profile, true, LoadReason.SYSTEM);
		}

	}

	/**
	 * Called only from the synchronized applyUserState. It first drops a mode the user no longer
	 * qualifies for, then picks the first qualifying role in the order recruiter, manager,
	 * employee. For example, a manager who lost searchable entries but can still edit requisitions
	 * moves to RecruiterContext. If no role qualifies, the mode stays NotInitialized, and the
	 * change is not saved to preferences.
	 */
	private void refreshContextMode() {
		if ((contextMode == ContextMode.RecruiterContext) && !getInstance().isRecruiter()) {
			contextMode = ContextMode.NotInitialized;
		} else if ((contextMode == ContextMode.ManagerContext) && !getInstance().isManager()) {
			contextMode = ContextMode.NotInitialized;
		} else if ((contextMode == ContextMode.EmployeeContext) && !getEmployeeContext().isAccessGranted()) {
			contextMode = ContextMode.NotInitialized;
		}
		if (contextMode == ContextMode.NotInitialized) {
			if (getInstance().isRecruiter()) {
				contextMode = ContextMode.RecruiterContext;
			} else if (getInstance().isManager()) {
				contextMode = ContextMode.ManagerContext;
			} else if (getEmployeeContext().isAccessGranted()) {
				contextMode = ContextMode.EmployeeContext;
			}
		}
	}

	/**
	 * Initializing {@link UserContextManager} singleton
	 */
	private synchronized void startup() {
		if (Log2.isLevelEnabled(Log.DEBUG)) {
			Log2.logTrace("UserContextManager::startup");
		}
		// Each session is fetched only when missing, yet contextMode is overwritten from
		// preferences on every call.
		if (employeeContext == null) {
			employeeContext = EmployeeContext.getInstance();
		}
		if (managerContext == null) {
			managerContext = ManagerSession.getInstance();
		}
		if (recruiterContext == null) {
			recruiterContext = RecruiterSession.getInstance();
		}

		this.contextMode = PmPreferences.getLastContextMode();
	}

	/**
	 * The method is called when MeRepository delivers new data
	 */
	private synchronized void refreshFromTimer(EmployeeProfile data) {
		applyUserState(data, false, LoadReason.REFRESH_TIMER);
	}

	/**
	 * Updating session data from the given profile
	 */
	private synchronized void applyUserState(EmployeeProfile data, boolean isOnRestore, LoadReason loadReason) {
		// Privileges are read before startLoad so the later comparison sees the values from before
		// this load.
		EnumSet<ManagerPermission> employeePrivilege;
		if (employeeContext.getJob() != null) {
			employeePrivilege = employeeContext.getJob().getEmployeePrivileges();
		} else {
			employeePrivilege = EnumSet.noneOf(ManagerPermission.class);
		}
		// Each session loads with the business id saved under its own preference key.
		String businessUnitID = PmPreferences.getStringPref(PrefKey.PREF_EMP_BUSINESS_UNIT_ID);
		employeeContext.startLoad(data, businessUnitID, loadReason);

		EnumSet<EmployeePermission> managerPrivilege;
		if (managerContext.getJob() != null) {
			managerPrivilege = managerContext.getJob().getManagerPrivileges();
		} else {
			managerPrivilege = EnumSet.noneOf(EmployeePermission.class);
		}
		String managerBusinessUnitID = PmPreferences.getStringPref(PrefKey.PREF_MGR_BUSINESS_UNIT_ID);
		managerContext.startLoad(data, managerBusinessUnitID, loadReason);

		EnumSet<RecruiterPermission> recruiterPrivilege;
		if (recruiterContext.getCurrentBusiness() != null) {
			recruiterPrivilege = recruiterContext.getCurrentBusiness().privileges;
		} else {
			recruiterPrivilege = EnumSet.noneOf(RecruiterPermission.class);
		}
		String recruiterBusinessUnitID = PmPreferences.getStringPref(PrefKey.PREF_RCR_BUSINESS_ID);
		recruiterContext.startLoad(data, recruiterBusinessUnitID, loadReason);

		boolean needToRestart = false;
		// In recruiter mode the preference is read again after startLoad, so this compares its
		// value before and after the load. A restart is avoided when the value is unchanged or the
		// selector id differs from the last one, provided the privileges were kept. Privileges
		// count as kept when both sets are empty or the new set holds every old one. For example,
		// old {A,B} and new {A} fails containsAll and forces a restart when the selector is
		// unchanged.
		if (contextMode == ContextMode.RecruiterContext) {
			String currentBusinessUnit = PmPreferences.getStringPref(PrefKey.PREF_RCR_BUSINESS_ID);
			if ((TextUtils2.nullToEmpty(currentBusinessUnit).compareToIgnoreCase(TextUtils2.nullToEmpty
					(recruiterBusinessUnitID)) == 0) || (TextUtils2.nullToEmpty(lastBusinessUnitId).compareToIgnoreCase(TextUtils2.nullToEmpty
							(data.getSelectorId())) != 0)) {
				EnumSet<RecruiterPermission> rPrivilege;
				if (recruiterContext.getCurrentBusiness() != null) {
					rPrivilege = recruiterContext.getCurrentBusiness().privileges;
				} else {
					rPrivilege = EnumSet.noneOf(RecruiterPermission.class);
				}
				if ((rPrivilege.isEmpty() && recruiterPrivilege.isEmpty()) ||
						rPrivilege.containsAll(recruiterPrivilege) ||
						(TextUtils2.nullToEmpty(lastBusinessUnitId).compareToIgnoreCase(TextUtils2.nullToEmpty
								(data.getSelectorId())) != 0)) {
					// privileges kept, no restart needed
				} else {
					needToRestart = true;
				}
			} else {
				needToRestart = true;
			}
		} else if (contextMode == ContextMode.ManagerContext) {
			String currentBusinessUnit = PmPreferences.getStringPref(PrefKey.PREF_MGR_BUSINESS_UNIT_ID);
			if ((TextUtils2.nullToEmpty(currentBusinessUnit).compareToIgnoreCase(TextUtils2.nullToEmpty
					(managerBusinessUnitID)) == 0) || (TextUtils2.nullToEmpty(lastBusinessUnitId).compareToIgnoreCase(TextUtils2.nullToEmpty
					(data.getSelectorId())) != 0)) {
				EnumSet<EmployeePermission> mPrivilege;
				if (managerContext.getJob() != null) {
					mPrivilege = managerContext.getJob().getManagerPrivileges();
				} else {
					mPrivilege = EnumSet.noneOf(EmployeePermission.class);
				}
				if ((mPrivilege.isEmpty() && managerPrivilege.isEmpty()) ||
						mPrivilege.containsAll(managerPrivilege) ||
						(TextUtils2.nullToEmpty(lastBusinessUnitId).compareToIgnoreCase(TextUtils2.nullToEmpty
								(data.getSelectorId())) != 0)) {
					// privileges kept, no restart needed
				} else {
					needToRestart = true;
				}
			} else {
				needToRestart = true;
			}
		} else {
			// Employee and NotInitialized modes are judged only when the selector id is unchanged.
			// A restart follows if the access flag no longer matches whether the profile has
			// entries, or if any earlier privilege is gone.
			if ((TextUtils2.nullToEmpty(lastBusinessUnitId).compareToIgnoreCase(TextUtils2.nullToEmpty
					(data.getSelectorId())) == 0)) {

				if (employeeContext.isAccessGranted() != data.hasAnyEntries()) {
					needToRestart = true;
				} else {
					EnumSet<ManagerPermission> ePrivilege;
					if (employeeContext.getJob() != null) {
						ePrivilege = employeeContext.getJob().getEmployeePrivileges();
					} else {
						ePrivilege = EnumSet.noneOf(ManagerPermission.class);
					}
					if ((ePrivilege.isEmpty() && employeePrivilege.isEmpty()) ||
							ePrivilege.containsAll(employeePrivilege)) {
						// do nothing
					} else {
						needToRestart = true;
					}
				}
			}
		}

		// On a restart, clearSession also unregisters the observer and resets the mode. That
		// branch skips the session updates below, so lastBusinessUnitId is not advanced.
		if (needToRestart) {
			if (!isOnRestore) {
				clearSession();
			}
			ActivityStackManager.getInstance().postEvent(ActivityStackManager.AppEventType.ROLES_AND_RIGHTS_CHANGED);
		} else {
			// diff subtracts the profile's counts (editable businesses, searchable entries, one if
			// it has any entries) from the counts the sessions still hold, since the sessions are
			// updated only afterwards. For example, held 2+3+1=6 against a profile's 2+4+1=7 gives
			// -1, which posts the soft event. A gain and a loss of equal size give 0, and no event
			// is posted when the selector id changed.
			if ((TextUtils2.nullToEmpty(lastBusinessUnitId).compareToIgnoreCase(TextUtils2.nullToEmpty
					(data.getSelectorId())) == 0)) {
				int diff = recruiterContext.getBusinessCount() + (managerContext.getBusinessUnits() == null ? 0 : managerContext.getBusinessUnits().size()) + (employeeContext.isAccessGranted() ? 1 : 0) -
						(data.getEditRequisitionBusinesses() == null ? 0 : data.getEditRequisitionBusinesses().size()) -
						(data.getSearchableEntries() == null ? 0 : data.getSearchableEntries().size()) -
						(data.hasAnyEntries() ? 1 : 0);
				if (diff != 0) {
					ActivityStackManager.getInstance().postEvent(ActivityStackManager.AppEventType.ROLES_AND_RIGHTS_CHANGED_SOFT);
				} else {
					ActivityStackManager.getInstance().postEvent(ActivityStackManager.AppEventType.ME_DATA_UPDATED);
				}
			}

			// The new lists are pushed into the sessions before refreshContextMode, because the
			// mode check reads role qualification from the current profile and session.
			recruiterContext.setBusinesses(data.getEditRequisitionBusinesses());
			managerContext.setBusinessUnits(data.getSearchableEntries());
			employeeContext.loadFeatures(data);
			refreshContextMode();
			lastBusinessUnitId = data.getSelectorId();
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	public synchronized void addObserver(Observer observer) {
		// Registered observers receive every MeRepository payload forwarded by update.
		observers.addObserver(observer);
	}

	/**
	 * Check that UserContextManager is ready to process requests.
	 */
	public synchronized boolean isReady() {
		return true;
	}

	/**
	 * A non-activity Context triggers finishAllActivities rather than removeActivity in both
	 * fallback paths.
	 */
	public synchronized Intent buildLandingIntent( Context fromActivity, final LandingReason reason ) {
		Intent landingIntent;
		EmployeeProfile sessionData = PmApplication.getSessionData();
		boolean hasAnyEntries = (sessionData != null) ? sessionData.hasAnyEntries() : false;
		// For a mode switch, the current session's default activity is used only while that role
		// is still active. Otherwise the mode is reset and the method recurses once with
		// AppStartup, which takes the other branch and cannot recurse again.
		if (reason == LandingReason.ModesSwitch) {
			final RoleContext roleContext = getCurrentContext();
			final Class<? extends BaseActivity> defaultActivity = (roleContext != null) ? roleContext.getDefaultActivity() : null;
			if (defaultActivity == null || !isContextActive(roleContext)) {
				contextMode = ContextMode.NotInitialized;
				if (fromActivity instanceof BaseActivity) {
					PmApplication.getInstance().getController().removeActivity((BaseActivity) fromActivity);
				} else {
					PmApplication.getInstance().getController().finishAllActivities();
				}
				//fall on default implementation
				landingIntent = buildLandingIntent( fromActivity, LandingReason.AppStartup);
			} else {
				landingIntent = new Intent( fromActivity, defaultActivity );
				if ( Log2.isLevelEnabled( Log.DEBUG )) {
					Log2.logTrace(
							getClass().getSimpleName() + "::buildIntentForLandingActivity - in " + contextMode
									+ " context using getLastUsedActivity with " + ( ( fromActivity == null ) ? "null" : fromActivity
											.getClass().getSimpleName() ) + " activity and reason " + LandingReason.ModesSwitch
					);
				}
			}
		} else {
			//default implementation of buildLandingIntent
			if (contextMode == ContextMode.NotInitialized) {
				// The mode is picked from the session profile with the same priority as
				// refreshContextMode, but employee needs both an entry list and entries; the
				// choice is not saved to preferences.
				if (sessionData != null) {
					if (sessionData.hasEditRequisitionBusinesses()) {
						contextMode = ContextMode.RecruiterContext;
					} else if (sessionData.hasSearchableEntries()) {
						contextMode = ContextMode.ManagerContext;
					} else if (sessionData.hasEntryList() && hasAnyEntries) {
						contextMode = ContextMode.EmployeeContext;
					}
				}
			}
			switch (contextMode) {
				case RecruiterContext:
					landingIntent = buildActivityIntent( fromActivity, recruiterContext );
					break;
				case ManagerContext:
					landingIntent = buildActivityIntent( fromActivity, managerContext );
					break;
				case EmployeeContext:
					landingIntent = buildActivityIntent( fromActivity, employeeContext );
					break;
				// This case is reached with no profile or a profile that qualifies for no role,
				// and the caller is removed before NotHiredActivity opens.
				default:
					if (fromActivity instanceof BaseActivity) {
						PmApplication.getInstance().getController().removeActivity( (BaseActivity) fromActivity );
					} else {
						PmApplication.getInstance().getController().finishAllActivities();
					}
					landingIntent = new Intent( fromActivity, NotHiredActivity.class );
					break;
			}
			if ( Log2.isLevelEnabled( Log.DEBUG )) {
				Log2.logTrace(
						getClass().getSimpleName() + "::buildIntentForLandingActivity - in " + contextMode
								+ " context using getLastUsedActivity with " + ( ( fromActivity == null ) ? "null" : fromActivity
										.getClass().getSimpleName() ) + " activity and reason " + reason
				);
			}
		}
		// Starting an activity from a non-activity Context needs FLAG_ACTIVITY_NEW_TASK, and
		// CLEAR_TASK replaces the existing task.
		if (!( fromActivity instanceof BaseActivity)) {
			landingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
		}
		return landingIntent;
	}

	public synchronized void removeObserver(Observer observer) {
		observers.deleteObserver(observer);
	}

	/**
	 * Find account in current me response
	 *
	 * @param otherUserId profileID of the account we are looking for
	 * @return the matching account, or null
	 */
	public synchronized Business findRelatedUser(String otherUserId) {
		// Returns null for a null id, when no profile is loaded, or when no entry matches.
		Business found = null;
		EmployeeProfile current = MeRepository.getInstance().getCurrent();
		if ((current != null) && (otherUserId != null)) {
			Business2 entry = current.findEntry(otherUserId);
			if (entry != null) {
				found = entry.getAccount();
			}
		}
		return found;
	}

	public synchronized String getUserIdentifier(String profileId) {
		String accountId = null;
		// The account found by findRelatedUser supplies the selector id; null when none is found.
		Entity element = findRelatedUser(profileId);
		if (element != null) {
			accountId = element.getSelectorId();
		}
		return accountId;
	}

	public synchronized RoleContext getCurrentContext() {
		RoleContext roleContext = null;

		// NotInitialized gives null, and the role fields are themselves null after clearSession
		// until startup refills them.
		switch (this.contextMode) {
			case RecruiterContext:
				roleContext = recruiterContext;
				break;
			case ManagerContext:
				roleContext = managerContext;
				break;
			case EmployeeContext:
				roleContext = employeeContext;
				break;
		}

		return roleContext;
	}

	public synchronized ContextMode getContextMode() {
		return contextMode;
	}

	/**
	 * Whether the current user qualifies for more than one of the recruiter, manager and employee
	 * roles, so there is another context to switch to.
	 */
	public synchronized boolean hasMultipleContexts() {
		// Counts the roles the user qualifies for; each check is independent, so for example
		// recruiter plus employee gives 2 and true.
		int count = 0;
		if (isRecruiter()) {
			count++;
		}
		if (isManager()) {
			count++;
		}
		if (getEmployeeContext().isAccessGranted()) {
			count++;
		}
		return count > 1;
	}

	/**
	 * Check whether the current user has full access.
	 */
	public synchronized boolean hasFullAccess() {
		// Gives false while MeRepository holds no profile.
		return (MeRepository.getInstance().getCurrent() != null) && MeRepository.getInstance().getCurrent().allBusinessesEligible();
	}

	/**
	 * Check whether user is recruiter
	 *
	 * @return true if he has access to edit at least one requisition
	 */
	public synchronized boolean isRecruiter() {
		return (MeRepository.getInstance().getCurrent() != null) && MeRepository.getInstance().getCurrent().hasEditRequisitionBusinesses();
	}

	/*
		 * Check whether is on manager mode.
		 */
	public synchronized boolean isManagerMode() {
		return contextMode == ContextMode.ManagerContext;
	}

	/*
		 * Check whether is on recruiter mode.
		 */
	public synchronized boolean isRecruiterMode() {
		return contextMode == ContextMode.RecruiterContext;
	}

	/**
	 * Check whether at least one BU has search privilege
	 *
	 * @return true if at least one BU is searchable
	 */
	public synchronized boolean isManager() {
		return (MeRepository.getInstance().getCurrent() != null) && MeRepository.getInstance().getCurrent().hasSearchableEntries();
	}

	/**
	 * Stops and releases each session, unregisters from MeRepository and resets the mode in memory
	 * while leaving the saved preference alone. initialized is cleared so the next getInstance
	 * runs the full setup again.
	 */
	public synchronized void clearSession() {
		if (Log2.isLevelEnabled(Log.DEBUG)) {
			Log2.logTrace("UserContextManager::OnClear");
		}
		if (null != employeeContext) {
			employeeContext.setStopped();
			employeeContext = null;
		}

		if (null != managerContext) {
			managerContext.setStopped();
			managerContext = null;
		}

		if (null != recruiterContext) {
			recruiterContext.setStopped();
			recruiterContext = null;
		}
		MeRepository.getInstance().removeObserver(this);
		contextMode = ContextMode.NotInitialized;
		initialized = false;
		lastBusinessUnitId = null;
	}

	@Override
	public synchronized void update(Observable observable, Object o) {
		if (observable instanceof NamedObservable) {
			NamedObservable namedObservable = (NamedObservable) observable;
			if (namedObservable.name.equals("MeRepository")) {
				if (MeRepository.getInstance().isReplacingAll()) {
					return;
				}
				if (o != null) {
					refreshFromTimer((EmployeeProfile) o);
				}
				observers.setChanged();
				observers.notifyObservers(o);
			}
		}
	}

	/**
	 * The mode is taken as given without a qualification check and saved, so startup restores it
	 * later.
	 */
	public synchronized void setContextMode(final ContextMode contextMode) {
		if (Log2.isLevelEnabled(Log.DEBUG)) {
			Log2.logTrace(getClass().getSimpleName() + "::setContextMode - " + contextMode);
		}
		this.contextMode = contextMode;
		PmPreferences.setLastContextMode(contextMode);
	}

	/**
	 * AppStartup derives the mode from the profile when unset, while ModesSwitch reuses the
	 * current mode if that role is still active.
	 */
	public static enum LandingReason {
		AppStartup, ModesSwitch
	}
}
