/*
 * Reports whether the employee context grants access, read fresh on every call.
 */
package com.calrirel.android.ui.controllers;

import com.calrirel.android.session.UserContextManager;

public class FeatureFlags {

	public static boolean isFeatureEnabled() {
		return UserContextManager.getEmployeeContext().isAccessGranted();
	}

}
