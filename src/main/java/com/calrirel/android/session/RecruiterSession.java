/*
 * Holds the single recruiter-mode session: it picks the current business, gates recruiter screens
 * on recruiter permissions and restores the last recruiter screen on launch. getInstance marks it
 * started, which reads the saved screen and creates a RecruiterCache loader if none exists.
 * setActivity and setStopped save the screen. Selecting a business stores its id and refreshes the
 * loader when the id is new or changed.
 */
package com.calrirel.android.session;

import android.util.Log;

import com.calrirel.android.business.Business;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.business.RecruiterPermission;
import com.calrirel.android.manager.loaders.PendingLoadTracker;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.DrawerActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.RecruiterHomeActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ActionItemsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.RecruiterRequisitionsActivity;

public final class RecruiterSession extends PersonContext {

	private static final String TAG = "com.calrirel.android.e.g";
	private static final RecruiterSession INSTANCE = new RecruiterSession();

	private RecruiterSession() {
		mode = ContextMode.RecruiterContext;
	}

	public static RecruiterSession getInstance() {
		INSTANCE.setStarted();
		return INSTANCE;
	}

	/**
	 * Beyond the base answer, a recruiter may open only three screens: home when canOpenHome
	 * holds, action items always, and requisitions with EditRequisition. Any other class is
	 * refused, whereas ManagerSession lets unlisted classes pass.
	 */
	@Override
	public boolean isSupportedActivityClass(Class<? extends BaseActivity> aClass) {
		boolean retval = super.isSupportedActivityClass(aClass);
		if (!retval && UserContextManager.getInstance().isRecruiter()) {
			retval =
					(aClass.equals(RecruiterHomeActivity.class) && canOpenHome(false)) ||
					aClass.equals(ActionItemsActivity.class) ||
							(aClass.equals(RecruiterRequisitionsActivity.class) && hasPermission(RecruiterPermission.EditRequisition));
		}

		return retval;
	}

	/**
	 * Null for a non-recruiter, with no permission check, unlike canOpenHome.
	 */
	@Override
	protected Class<? extends BaseActivity> getHomeActivity() {
		Class<? extends BaseActivity> defaultActivity = null;
		if (UserContextManager.getInstance().isRecruiter()) {
			defaultActivity = RecruiterHomeActivity.class;
		}
		return defaultActivity;

	}
	@Override
	public Class<? extends DrawerActivity> getLandingActivity() {
		return RecruiterHomeActivity.class;
	}

	/**
	 * Restores the saved screen when allowed, and otherwise falls back to getHomeActivity. Action
	 * items are restored without a check.
	 */
	@Override
	protected Class<? extends BaseActivity> getDefaultActivity() {
		Class<? extends BaseActivity> defaultActivity = null;
		PmPreferences.LastActivity lastActivity = getLastActivity();
		if (lastActivity == PmPreferences.LastActivity.RECRUITER_DASHBOARD) {
			if (canOpenHome(false)) {
				defaultActivity = RecruiterHomeActivity.class;
			} else {
				defaultActivity = getHomeActivity();
			}
		} else if (lastActivity == PmPreferences.LastActivity.RECRUITER_REQUISITIONS_TAB) {
			// MobileRecruiter alone is enough to restore requisitions here, although
			// isSupportedActivityClass requires EditRequisition.
			if (hasPermission(RecruiterPermission.EditRequisition) ||
					hasPermission(RecruiterPermission.MobileRecruiter)) {
				defaultActivity = RecruiterRequisitionsActivity.class;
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
	 * The argument is ignored; only EditRequisition matters.
	 */
	@Override
	public synchronized boolean canOpenHome(boolean forBusiness) {
		return hasPermission(RecruiterPermission.EditRequisition);
	}

	@Override
	protected synchronized void setStarted() {
		if (!isStarted()) {
			setLastActivity(PmPreferences.getLastRecruiterActivity());
		}
		// The loader is created once, before the base start, so later refreshes through getLoader
		// find it set.
		if (getLoader() == null) {
			setLoader(new RecruiterCache());
		}
		super.setStarted();
	}

	@Override
	public synchronized void setStopped() {
		super.setStopped();
		PmPreferences.setLastRecruiterActivity(getLastActivity());
	}

	/**
	 * Records and saves the screen right away. An unknown class keeps the old value, which is
	 * saved again.
	 */
	@Override
	public void setActivity(Class<? extends BaseActivity> aClass) {
		if (aClass.equals(RecruiterHomeActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.RECRUITER_DASHBOARD);
		} else if (aClass.equals(RecruiterRequisitionsActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.RECRUITER_REQUISITIONS_TAB);
		} else if (aClass.equals(ActionItemsActivity.class)) {
			setLastActivity(PmPreferences.LastActivity.ACTION_ITEMS);
		}
			else {
				if (Log2.isLevelEnabled(Log.ERROR)) {
					Log2.logVerbose(TAG + "::setLastUsedActivity - unknown activity class - " + aClass);
				}
			}
		PmPreferences.setLastRecruiterActivity(getLastActivity());

	}



	@Override
	protected synchronized void updateCurrentBusiness(Business business, LoadReason loadReason) {
		// Read before the write below, so the comparison sees the previous id.
		String oldLastBusinessId = PmPreferences.getStringPref(PmPreferences.PrefKey.PREF_RCR_BUSINESS_ID);
		String newBusinessId = business != null ? business.getSelectorId() : null;
		// always record the current business id
		PmPreferences.setStringPref(PmPreferences.PrefKey.PREF_RCR_BUSINESS_ID, newBusinessId);

		super.updateCurrentBusiness(business, loadReason);

		// refresh only when a business is newly selected or has changed
		if ((oldLastBusinessId == null && business != null) ||
			(business != null && !oldLastBusinessId.equals(business.getSelectorId()))) {

			// Example: stored null with new "B", or stored "A" with new "B", refreshes; stored "A"
			// with "A", or with a null business, does not. When the stored id is null the first
			// clause decides the result, so equals is never called on null. fullLoad is false
			// here.
			getLoader().refresh(business, true, loadReason, false);
		}
	}

	/**
	 * A requested business wins only if the profile has it and it grants EditRequisition;
	 * otherwise the base class chooses.
	 */
	@Override
	public synchronized void startLoad(EmployeeProfile employeeProfile, String businessId, LoadReason loadReason) {

		// try the given business id first
		if (businessId != null) {
			Business business = employeeProfile.findBusiness(businessId);
			if (business != null && business.hasPrivilege(RecruiterPermission.EditRequisition)) {
				updateCurrentBusiness(business, loadReason);
				return;
			}
		}
		super.startLoad(employeeProfile, businessId, loadReason);
	}

	@Override
	public synchronized void performLoad(EmployeeProfile employeeProfile, LoadReason loadReason) {
		Business selectedBusiness = null;
		// Takes the first business where requisitions can be edited. With none, null is passed,
		// and updateCurrentBusiness stores a null id without refreshing.
		if (employeeProfile.getEditRequisitionBusinesses() != null && !employeeProfile.getEditRequisitionBusinesses().isEmpty()) {
			selectedBusiness = employeeProfile.getEditRequisitionBusinesses().get(0);
		}
		updateCurrentBusiness(selectedBusiness, loadReason);
	}

	/**
	 * Reuses a still-pending refresh. Returns null when no business is selected.
	 */
	public synchronized PendingLoadTracker getCurrentRefresh() {
		PendingLoadTracker pending = null;
		if (getCurrentBusiness() != null) {
			pending = getLoader().refresh(getCurrentBusiness(), false, LoadReason.FOREGROUND_LOAD, false);
		}
		return pending;
	}

}
