/*
 * Holds the shared session state of one user role: its ContextMode, a started flag and a saved
 * last activity, with the flag and activity accessors synchronized on the instance. Subclasses
 * supply the role's home, landing and default activity classes and decide home access and activity
 * switching. isSupportedActivity rejects null and then defers to the overridable class check.
 */
package com.calrirel.android.session;

import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.DrawerActivity;
import com.calrirel.android.ui.activities.common.ContentActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ActionItemsActivity;

public abstract class RoleContext {
	protected ContextMode mode;
	private boolean started;
	private PmPreferences.LastActivity lastActivity;

	public synchronized boolean isSupportedActivity(final ContentActivity activity) {
		return ((activity != null) && isSupportedActivityClass(activity.getClass()));
	}

	/**
	 * The base rule accepts ActionItemsActivity by exact class equality only, so its subclasses
	 * fail here unless an override widens the check; a null class throws.
	 */
	protected boolean isSupportedActivityClass(Class<? extends BaseActivity> activityClass) {
		boolean result = false;
		result = activityClass.equals(ActionItemsActivity.class);
		return result;
	}

	public ContextMode getMode() {
		return mode;
	}

	protected synchronized void setStarted() {
		started = true;
	}

	protected synchronized boolean isStarted() {
		return started;
	}

	protected synchronized void setStopped() {
		started = false;
	}

	protected abstract Class<? extends BaseActivity> getHomeActivity();

	public abstract Class<? extends DrawerActivity> getLandingActivity();

	protected abstract Class<? extends BaseActivity> getDefaultActivity();

	public abstract boolean canOpenHome(boolean forBusinessUnit);

	public abstract void setActivity(Class<? extends BaseActivity> activityClass);

	protected synchronized PmPreferences.LastActivity getLastActivity() {
		return lastActivity;
	}

	protected synchronized void setLastActivity(final PmPreferences.LastActivity value) {
		lastActivity = value;
	}
}
