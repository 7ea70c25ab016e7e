/*
 * Static checks that each require the session user to be a manager before asking the manager
 * context for one permission, plus a check that combines all three.
 */
package com.calrirel.android.ui.controllers;

import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.session.UserContextManager;

public class AccessChecks {

	public static boolean isViewI9Enabled() {
		return UserContextManager.getInstance().isManager() && UserContextManager.getManagerContext().hasPermission(
				EmployeePermission.ViewI9Status);
	}

	public static boolean isHistoryAvailable() {
		return UserContextManager.getInstance().isManager() && UserContextManager.getManagerContext().canViewContacts(
				false);
	}

	public static boolean isDigestAvailable() {
		return UserContextManager.getInstance().isManager() && UserContextManager.getManagerContext().canViewFeedOrRequests(
				false);
	}

	/**
	 * Short-circuits, so later checks run only while earlier ones return false.
	 */
	public static boolean isAnyExtraEnabled() {
		return isDigestAvailable() ||isViewI9Enabled() || isHistoryAvailable() ;
	}

}
