package com.calrirel.android.session;

/**
 * NotInitialized also marks a user who qualifies for no role.
 */
public enum ContextMode {
	/**
	 * Employee context mode
	 */
	EmployeeContext,

	/**
	 * Manager context mode
	 */
	ManagerContext,

	/**
	 * Recruiter context mode
	 */
	RecruiterContext,

	/**
	 * No context mode selected yet
	 */
	NotInitialized
}
