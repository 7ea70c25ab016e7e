/*
 * Keeps the app's settings, saved login details, session cookies and last-screen state in one
 * private SharedPreferences file named "PmPrefs", through static getters and setters keyed by
 * PrefKey names. Most typed setters compare the new value with a per-key default from the
 * getDefault* switches and remove the entry when they match, so an absent entry reads back as that
 * default. Enum settings are stored either by constant name, read back with valueOf, or by
 * ordinal, read back by index. String lists live in one escaped string whose tokens are
 * NUL-separated. clearPreferences decides what survives a logout from each PrefKey's two keep
 * flags, and every write commits synchronously.
 */
package com.calrirel.android.logging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.business.Business2;
import com.calrirel.android.calendar.MilestoneType;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.employee.EmployeeListLoader;
import com.calrirel.android.i9.I9StatusListLoader;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.recruiter.requisitions.RequisitionListLoader;
import com.calrirel.android.roster2.RosterList;
import com.calrirel.android.g.shiftoffer.ShiftOfferDetailLoader;
import com.calrirel.android.g.shiftoffer.ShiftOfferListLoader;
import com.calrirel.android.shiftoffer.TimeOffListLoader;
import com.calrirel.android.session.UserContextManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds only static members, so loggedOut and the two cookie fields are process-wide state shared
 * by every caller.
 */
public final class PmPreferences {

	/**
	 * Each constant's name() is the literal SharedPreferences key, so renaming a constant leaves
	 * values stored under the old name unreachable. The two flags are read only by
	 * clearPreferences.
	 */
	public static enum PrefKey {
        /**
         * Passing true for keepOnAnyLogout means clearPreferences never removes this entry,
         * whatever its arguments.
         */
        PREF_FCM_TOKEN(true),
		PREF_GOOGLE_PLAY_SERVICES_ERROR_SHOWN,
		PREF_APP_NOTIFICATION_REQUEST_CODE,
		/**
		 * Still read by getLastContextMode as a fallback, and getDefaultBoolean gives it a default
		 * of false so getBooleanPref works on it.
		 */
		@Deprecated PREF_APP_MODE_MANAGER,
		/**
		 * Holds the ordinal of the local ContextMode enum as an int, not a name string.
		 */
		PREF_LAST_CONTEXT_MODE,
		PREF_NAME_DISPLAY,
		PREF_ME_DATA_REFRESH_INTERVAL,
		PREF_STALE_THRESHOLD,
		PREF_EMPLOYEE_CONTACTS_REFRESH_INTERVAL,
		PREF_ACTION_ITEM_REFRESH_INTERVAL,

		PREF_EMP_ICON_PANEL_COLLAPSED,
		PREF_EMP_BUSINESS_UNIT_ID,
		PREF_EMP_SCHEDULE_SHOW_SHIFT_OFFERS,
		PREF_EMP_SCHEDULE_IN_SCHEDULE_MODE, 
		PREF_EMP_SCHEDULE_MODE_BUSINESS_UNIT, 
		PREF_EMP_SCHEDULE_SHOW_TASKS,
		PREF_EMP_ROSTER_SORT_ORDER,
		PREF_EMP_ROSTER_SORT_BY_START_TIME_DIRECTION,
		PREF_EMP_ROSTER_SORT_BY_NAME_DIRECTION,
		PREF_EMP_ROSTER_SORT_BY_JOB_CODE_DIRECTION,
		PREF_EMP_ROSTER_SORT_BY_JOB_TITLE_DIRECTION,
		PREF_EMP_LEARN_SHOW_DESCRIPTION,
		PREF_EMP_LEARN_COMPLETED_SHOW_DESCRIPTION,
		PREF_EMP_LEARN_SORT_ORDER,
		PREF_EMP_LEARN_COMPLETED_SORT_ORDER,
		PREF_EMP_LEARN_SORT_BY_TITLE_DIRECTION,
		PREF_EMP_LEARN_SORT_BY_DUE_DATE_DIRECTION,
		PREF_EMP_LEARN_COMPLETED_SORT_BY_TITLE_DIRECTION,
		PREF_EMP_LEARN_COMPLETED_SORT_BY_COMPLETION_DATE_DIRECTION,
		PREF_EMP_HOME_MESSAGES_WINDOW_DAYS,
        PREF_EMP_ROSTER_REFRESH_INTERVAL,
        PREF_EMP_LAST_ACTIVITY,

		PREF_MGR_LAST_ACTIVITY,
		PREF_MGR_NOTIFICATIONS_ENABLED,
        /**
         * These explicit arguments equal the no-argument defaults, so this key is cleared exactly
         * like an unannotated one.
         */
        PREF_MGR_NEW_APPLICANT_NOTIFICATIONS_ENABLED(false, true),
		PREF_MGR_ICON_PANEL_COLLAPSED,
		PREF_MGR_BUSINESS_UNIT_ID,
		PREF_MGR_ROSTER_MODE,
		PREF_MGR_HOME_WINDOW_DAYS,
		PREF_MGR_HOME_LEARN_MODE_SELECTION,
		PREF_MGR_ROSTER_SHOW_JOB_TITLE_AND_HOURS,
		PREF_MGR_ROSTER_SHOW_UNASSIGNED_SHIFTS,
		PREF_MGR_ROSTER_SHOW_TASKS,
		PREF_MGR_ROSTER_SORT_ORDER,
		PREF_MGR_ROSTER_SORT_BY_START_TIME_DIRECTION,
		PREF_MGR_ROSTER_SORT_BY_NAME_DIRECTION,
		PREF_MGR_ROSTER_SORT_BY_JOB_CODE_DIRECTION,
		PREF_MGR_ROSTER_SORT_BY_JOB_TITLE_DIRECTION,
		PREF_MGR_ROSTER_SELECTED_DEPARTMENTS,
		PREF_MGR_CONTACTS_SELECTED_DEPARTMENTS,
		PREF_MGR_CONTACTS_SORT_ORDER,
		PREF_MGR_CONTACTS_SORT_BY_NAME_DIRECTION,
		PREF_MGR_CONTACTS_SORT_BY_JOB_DIRECTION,
		PREF_MGR_CONTACT_DETAILS_BIRTHDAY_AND_HIRE_DATE_SECTION_COLLAPSED,
		PREF_MGR_CONTACT_DETAILS_JOB_SECTION_COLLAPSED,
		PREF_MGR_CONTACT_DETAILS_AVAILABILITIES_SECTION_COLLAPSED,
		PREF_MGR_I9_UPLOAD_CONTACT_DETAILS_JOB_SECTION_COLLAPSED,
		PREF_MGR_APPLICANT_DETAILS_AVAILABILITIES_SECTION_COLLAPSED,
		PREF_MGR_CONTACT_ENABLED_MILESTONES,
		PREF_MGR_SHIFT_EDIT_DISPLAY_EMPLOYEE_LEVEL,
		PREF_MGR_SHIFT_EDIT_SORT_ORDER,
		PREF_MGR_SHIFT_EDIT_SORT_BY_SCHEDULED_HOURS_DIRECTION,
		PREF_MGR_SHIFT_EDIT_SORT_BY_NAME_DIRECTION,
		PREF_MGR_REQUESTS_MODE_SELECTION,
		PREF_MGR_SHIFT_OFFERS_SELECTED_DEPARTMENTS,
		PREF_MGR_SHIFT_OFFERS_SHOW_TASKS,
		PREF_MGR_SHIFT_OFFERS_SHOW_APPROVED,
		PREF_MGR_SHIFT_OFFERS_SHOW_WITH_NO_CANDIDATES,
		PREF_MGR_SHIFT_OFFERS_DISPLAY_EMPLOYEE_LEVEL,
		PREF_MGR_SHIFT_OFFERS_SORT_ORDER,
		PREF_MGR_SHIFT_OFFERS_SORT_BY_SUBMIT_DATE_DIRECTION,
		PREF_MGR_SHIFT_OFFERS_SORT_BY_NAME_DIRECTION,
		PREF_MGR_SHIFT_OFFERS_SORT_BY_SHIFT_START_DATE_DIRECTION,
		PREF_MGR_SHIFT_OFFERS_SORT_BY_JOB_CODE_DIRECTION,
		PREF_MGR_SHIFT_OFFERS_SORT_BY_JOB_TITLE_DIRECTION,
		PREF_MGR_SHIFT_OFFER_RESPONSES_DISPLAY_EMPLOYEE_LEVEL,
		PREF_MGR_SHIFT_OFFER_RESPONSES_DISPLAY_VOLUNTEER_NOTE,
		PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_ORDER,
		PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_VOLUNTEER_DATE_DIRECTION,
		PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_NAME_DIRECTION,
		PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_SCHEDULED_HOURS_DIRECTION,
		PREF_MGR_TIME_OFFS_SHOW_PENDING,
		PREF_MGR_TIME_OFFS_SHOW_APPROVED,
		PREF_MGR_TIME_OFFS_SHOW_DENIED,
		PREF_MGR_TIME_OFFS_SORT_ORDER,
		PREF_MGR_TIME_OFFS_SORT_BY_NAME_DIRECTION,
		PREF_MGR_TIME_OFFS_SORT_BY_START_DATE_DIRECTION,
		PREF_MGR_TIME_OFFS_SORT_BY_SUBMIT_DATE_DIRECTION,
		PREF_MGR_LEARN_COMPLETED_COURSES_WINDOW_DAYS,
		PREF_MGR_LEARN_COMPLETED_COURSES_CURRENT_DB_WINDOW_DAYS,
		PREF_MGR_LEARN_MODE_SELECTION,
		PREF_MGR_LEARN_COMPLETED_MODE_SELECTION,
		PREF_MGR_LEARN_BY_COURSE_SORT_ORDER,
		PREF_MGR_LEARN_COMPLETED_BY_COURSE_SORT_ORDER,
		PREF_MGR_LEARN_BY_COURSE_SORT_BY_OVERDUE_NUMBER_DIRECTION,
		PREF_MGR_LEARN_BY_COURSE_SORT_BY_TITLE_DIRECTION,
		PREF_MGR_LEARN_COMPLETED_BY_COURSE_SORT_BY_TITLE_DIRECTION,
		PREF_MGR_LEARN_BY_ASSIGNMENT_SORT_ORDER,
		PREF_MGR_LEARN_COMPLETED_BY_ASSIGNMENT_SORT_ORDER,
        PREF_MGR_LEARN_BY_ASSIGNMENT_SORT_BY_OVERDUE_NUMBER_DIRECTION,
		PREF_MGR_LEARN_BY_ASSIGNMENT_SORT_BY_NAME_DIRECTION,
		PREF_MGR_LEARN_COMPLETED_BY_ASSIGNMENT_SORT_BY_NAME_DIRECTION,
		PREF_MGR_LEARN_BY_COURSE_SHOW_DESCRIPTION,
		PREF_MGR_LEARN_BY_COURSE_SHOW_DUE_DATE,
		PREF_MGR_LEARN_BY_COURSE_SHOW_ESTIMATED_TIME,
		PREF_MGR_LEARN_COMPLETED_BY_COURSE_SHOW_DESCRIPTION,
		PREF_MGR_LEARN_COURSE_DETAILS_SORT_ORDER,
		PREF_MGR_LEARN_COMPLETED_COURSE_DETAILS_SORT_ORDER,
		PREF_MGR_LEARN_COURSE_DETAILS_SORT_BY_DUE_DATE_DIRECTION,
		PREF_MGR_LEARN_COURSE_DETAILS_SORT_BY_NAME_DIRECTION,
		PREF_MGR_LEARN_COMPLETED_COURSE_DETAILS_SORT_BY_COMPLETION_DATE_DIRECTION,
		PREF_MGR_LEARN_COMPLETED_COURSE_DETAILS_SORT_BY_NAME_DIRECTION,
        PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SORT_ORDER,
        PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SORT_ORDER,
		PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SORT_BY_DUE_DATE_DIRECTION,
		PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SORT_BY_TITLE_DIRECTION,
		PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SORT_BY_COMPLETION_DATE_DIRECTION,
		PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SORT_BY_TITLE_DIRECTION,
		PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SHOW_DESCRIPTION,
		PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SHOW_ESTIMATED_TIME,
		PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SHOW_DESCRIPTION,
		PREF_MGR_I9_SORT_ORDER,
		PREF_MGR_I9_SORT_BY_DUE_DATE_DIRECTION,
		PREF_MGR_I9_SORT_BY_NAME_DIRECTION,
		PREF_MGR_I9_SHOW_OVERDUE,
		PREF_MGR_I9_SHOW_NOT_OVERDUE,
		PREF_MGR_I9_SHOW_WAITING_FOR_EMPLOYEE,
		PREF_MGR_I9_SHOW_WAITING_FOR_EMPLOYER,
		PREF_MGR_I9_SHOW_WAITING_FOR_AUDITOR,
		PREF_MGR_I9_SHOW_UPDATE_WORK_DOCS,
		PREF_MGR_I9_SHOW_ACTIVE_E_VERIFY,
		PREF_MGR_I9_SHOW_SSN_NEEDED,
		PREF_MGR_I9_SHOW_REVERIFICATION_DUE,
		PREF_MGR_I9_OVERDUE_DATE_LIMIT,
		PREF_MGR_JOB_APPLICATIONS_LAST_TAB_TYPE,
		PREF_MGR_JOB_APPLICATIONS_LAST_FILTERED_TAB_ID,
		PREF_MGR_LEARN_LAST_TAB_TYPE,
		PREF_MGR_HOME_LAST_TAB_TYPE,

        PREF_RCR_LAST_ACTIVITY,
        PREF_RCR_BUSINESS_ID,
        PREF_RCR_ICON_PANEL_COLLAPSED,
        PREF_RCR_RECENT_REQUISITIONS_DAYS,
        PREF_RCR_AGING_REQUISITIONS_DAYS,
        PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE,
        PREF_RCR_MY_REQUISITIONS_STATUS,
        PREF_RCR_MY_PENDING_REQUISITIONS_SHOW_REQUISITION_NUMBER,
        PREF_RCR_MY_OPEN_REQUISITIONS_SHOW_REQUISITION_NUMBER,
        PREF_RCR_MY_PENDING_REQUISITIONS_SHOW_REQUESTOR,
        PREF_RCR_MY_OPEN_REQUISITIONS_SHOW_REQUESTOR,
        PREF_RCR_MY_PENDING_REQUISITIONS_SHOW_RECRUITER,
        PREF_RCR_MY_OPEN_REQUISITIONS_SHOW_RECRUITER,
        PREF_RCR_MY_PENDING_REQUISITIONS_SORT_ORDER,
        PREF_RCR_MY_OPEN_REQUISITIONS_SORT_ORDER,
        PREF_RCR_MY_PENDING_REQUISITIONS_SORT_BY_DATE_DIRECTION,
        PREF_RCR_MY_OPEN_REQUISITIONS_SORT_BY_DATE_DIRECTION,
        PREF_RCR_MY_PENDING_REQUISITIONS_SORT_BY_JOB_TITLE_DIRECTION,
        PREF_RCR_MY_OPEN_REQUISITIONS_SORT_BY_JOB_TITLE_DIRECTION,
        PREF_RCR_MY_PENDING_REQUISITIONS_SORT_BY_LOCATION_DIRECTION,
        PREF_RCR_MY_OPEN_REQUISITIONS_SORT_BY_LOCATION_DIRECTION,
        PREF_RCR_ALL_REQUISITIONS_STATUS,
        PREF_RCR_ALL_PENDING_REQUISITIONS_SHOW_REQUISITION_NUMBER,
        PREF_RCR_ALL_OPEN_REQUISITIONS_SHOW_REQUISITION_NUMBER,
        PREF_RCR_ALL_PENDING_REQUISITIONS_SHOW_REQUESTOR,
        PREF_RCR_ALL_OPEN_REQUISITIONS_SHOW_REQUESTOR,
        PREF_RCR_ALL_PENDING_REQUISITIONS_SHOW_RECRUITER,
        PREF_RCR_ALL_OPEN_REQUISITIONS_SHOW_RECRUITER,
        PREF_RCR_ALL_PENDING_REQUISITIONS_SORT_ORDER,
        PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_ORDER,
        PREF_RCR_ALL_PENDING_REQUISITIONS_SORT_BY_DATE_DIRECTION,
        PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_BY_DATE_DIRECTION,
        PREF_RCR_ALL_PENDING_REQUISITIONS_SORT_BY_JOB_TITLE_DIRECTION,
        PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_BY_JOB_TITLE_DIRECTION,
        PREF_RCR_ALL_PENDING_REQUISITIONS_SORT_BY_LOCATION_DIRECTION,
        PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_BY_LOCATION_DIRECTION,
        PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_MY_REQUISITIONS,
        PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_ANY_REQUISITION,

		/**
		 * Read and written as a long whose default is 0 in getDefaultLong.
		 */
		PREF_LAST_BLOCKING_ACTION_ITEM_NAG_TIME;

        /**
         * Keys built this way are removed by clearPreferences only when clearAll is true.
         */
        PrefKey() {
            this (false, true);
        }

        /**
         * Only the any-logout flag is chosen here; keepOnNormalLogout stays true.
         */
        PrefKey(boolean keepOnAnyLogout) {
            this (keepOnAnyLogout, true);
        }

		/**
		 * Removal rule in clearPreferences: anyLogout true keeps the entry always; anyLogout false
		 * with normal true removes it only when clearAll is true; normal false would remove it on
		 * every call. Every constant as declared has normal set to true.
		 */
		PrefKey (boolean anyLogout, boolean normal) {
			keepOnAnyLogout = anyLogout;
			keepOnNormalLogout = normal;
		}

		public final boolean keepOnAnyLogout;
		public final boolean keepOnNormalLogout;
	}

    /**
     * Ordinals are what PREF_LAST_CONTEXT_MODE stores (NONE 0, EMPLOYEE 1, MANAGER 2, RECRUITER
     * 3), so reordering these constants changes the meaning of values already saved.
     */
    public static enum ContextMode {
        NONE, EMPLOYEE, MANAGER, RECRUITER 
    }

    /**
     * Stored by name under PREF_NAME_DISPLAY; the default contact, I-9 and completed-by-assignment
     * sort orders are chosen from it.
     */
    public static enum NameDisplay {
		FIRST_NAME_FIRST, LAST_NAME_FIRST;
	}

	/**
	 * Stored by name under PREF_MGR_ROSTER_MODE, with LIVE_MODE as the value read when nothing is
	 * stored.
	 */
	public static enum RosterMode {
		CALENDAR_MODE, LIVE_MODE;
	}

	/**
	 * Stored as an ordinal under PREF_MGR_HOME_LEARN_MODE_SELECTION, so the order of the two
	 * constants is part of the stored format.
	 */
	public static enum LearnMode {
		BY_COURSE_MODE, BY_ASSIGNMENT_MODE;
	}

	/**
	 * Stored by name under PREF_MGR_I9_OVERDUE_DATE_LIMIT; NEVER carries -1 days rather than a
	 * count.
	 */
	public static enum OverdueDateLimit {
		NEVER(-1), THIRTY_DAYS(30), SIXTY_DAYS(60), NINETY_DAYS(90);

		public final int days;

		OverdueDateLimit(int num_days) {
			days = num_days;
		}
	}

	/**
	 * "0" is the marker this class uses for no business unit; enableScheduleMode and
	 * getScheduleBusinessUnit return it, and a null id gives false because "0".equals(null) is
	 * false.
	 */
	public static boolean isNoBusinessUnit(String bu_id) {
		return "0".equals(bu_id);
	}
	
	/**
	 * Saved by ordinal in the three last-tab keys, so inserting or reordering constants makes
	 * previously saved tabs point to different tabs.
	 */
	public static enum TabType {
		NONE, 
		MANAGER_HOME_DASHBOARD, MANAGER_HOME_APPLICANTS,
		MANAGER_JOB_APPLICATIONS_ALL, MANAGER_JOB_APPLICATIONS_FILTERED, MANAGER_JOB_APPLICATIONS_ADD_FILTER, 
		MANAGER_LEARN_COURSES, MANAGER_LEARN_ASSIGNMENTS, MANAGER_LEARN_COURSES_COMPLETED, MANAGER_LEARN_ASSIGNMENTS_COMPLETED
	}


	/**
	 * Saved by name in the three last-activity keys; a stored name that no longer matches a
	 * constant makes the getters fall back to the role's default.
	 */
	public static enum LastActivity {
		EMPLOYEE_DASHBOARD, EMPLOYEE_SCHEDULE, EMPLOYEE_TIME_OFF, EMPLOYEE_LEARN, EMPLOYEE_LEARN_COMPLETED, 
        EMPLOYEE_CONTACTS, EMPLOYEE_MESSAGES, EMPLOYEE_EDIT_INFO, 
		EMPLOYEE_NOTIFICATIONS, EMPLOYEE_NO_SCHEDULE, EMPLOYEE_AVAILABILITY,

		MANAGER_DASHBOARD, MANAGER_CONTACTS, MANAGER_MILESTONES, MANAGER_MILESTONES_LIST,
		MANAGER_ROSTER, MANAGER_REQUESTS, MANAGER_LEARN, @Deprecated MANAGER_LEARN_COMPLETED, MANAGER_SHIFT_OFFER_REQUESTS, MANAGER_TIME_OFF_REQUESTS,
		MANAGER_I9, MANAGER_MESSAGES, 
        MANAGER_APPLICANTS, MANAGER_APPLICANTS_ALERTS,

        RECRUITER_DASHBOARD, RECRUITER_REQUISITIONS_TAB, 

		ACTION_ITEMS;
	}
    
    /**
     * These defaults do double duty: getters return them when nothing is stored, and the matching
     * setters remove the entry instead of writing them.
     */
    private static final LastActivity defaultEmployeeActivity = LastActivity.EMPLOYEE_SCHEDULE;
	private static final LastActivity defaultManagerActivity = LastActivity.MANAGER_DASHBOARD;
    private static final LastActivity defaultRecruiterActivity = LastActivity.RECRUITER_DASHBOARD;
    
	private static final RosterList.SortOrder defaultRosterSort = RosterList.SortOrder.BY_SHIFT_DATE;
	private static final RosterMode defaultRosterMode = RosterMode.LIVE_MODE;
	private static final ShiftOfferListLoader.ListSortOrder defaultShiftOffersSort = ShiftOfferListLoader.ListSortOrder.BY_SUBMITTED_DATE;
	private static final ShiftOfferDetailLoader.SortOrder defaultShiftOfferResponsesSort = ShiftOfferDetailLoader.SortOrder.BY_VOLUNTEER_DATE;
	private static final ShiftOfferDetailLoader.SortOrder defaultShiftEditSort = ShiftOfferDetailLoader.SortOrder.BY_SCHEDULED_HOURS;
	private static final TimeOffListLoader.SortOrder defaultTimeOffsSort = TimeOffListLoader.SortOrder.BY_SUBMITTED_DATE;
	private static final LearnMode defaultLearnMode = LearnMode.BY_COURSE_MODE;
	private static final OverdueDateLimit defaultOverdueLimit = OverdueDateLimit.NEVER;
    private static final TabType defaultHomeTab = TabType.MANAGER_HOME_DASHBOARD;
	private static final TabType defaultJobApplicationsTab = TabType.MANAGER_JOB_APPLICATIONS_ALL;
	private static final TabType defaultLearnTab = TabType.MANAGER_LEARN_COURSES;
    private static final RequisitionListLoader.SortOrder defaultRequisitionSort = RequisitionListLoader.SortOrder.BY_DATE;
    /**
     * Both requisition defaults are BY_DATE, so the branches in getRequisitionSortOrder that
     * switch to this field return the same value as the general default.
     */
    private static final RequisitionListLoader.SortOrder defaultOpenRequisitionSort = defaultRequisitionSort;
    private static final RequisitionStatus defaultRequisitionStatus = RequisitionStatus.Pending;

    static {
        LearnMode assignmentMode = LearnMode.BY_ASSIGNMENT_MODE;
    }

	/**
	 * While true, isLoggedIn reports false even if credentials are still stored; saveCredentials
	 * and clearPreferences both reset it to false, and it is public so any caller can set it.
	 */
	public static boolean loggedOut;

    /**
     * In-memory copies that getFedAuthCookie and getFedAuth1Cookie prefer over the stored values;
     * setFedAuthCookies fills them and clearPreferences with resetCredentials nulls them.
     */
    private static String fedAuthCookie;
    private static String fedAuth1Cookie;

    
	/**
	 * Every accessor fetches the preferences through here rather than holding a reference, always
	 * with the same file name and private mode.
	 */
	private static SharedPreferences getPrefs() {
		return PmApplication.getInstance().openPreferences("PmPrefs", Context.MODE_PRIVATE);
	}

	/**
	 * A missing key and a stored empty string both count as empty; SharedPreferences.getString
	 * throws ClassCastException if the key holds an int, boolean or long.
	 */
	public static boolean isPrefEmpty(PrefKey key) {
		SharedPreferences prefs = getPrefs();
		return prefs.getString(key.name(), "").isEmpty();
	}

	/**
	 * SharedPreferences keeps only a weak reference to the listener, so the caller must hold its
	 * own reference for callbacks to keep arriving.
	 */
	public static void registerPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		getPrefs().registerOnSharedPreferenceChangeListener(listener);
	}

	public static void unregisterPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		getPrefs().unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Because setters remove entries equal to their default, this returns false both for never-set
	 * keys and for keys last set to their default value.
	 */
	public static boolean hasPref(PrefKey key) {
		SharedPreferences prefs = getPrefs();
		return prefs.contains(key.name());
	}

	/**
	 * A null value always takes the remove branch of storeStringPref, so this clears the entry
	 * whatever type was stored under the key.
	 */
	public static void removePref(PrefKey key) {
		storeStringPref(key, null, "");
	}

    /**
     * Throws IllegalArgumentException for keys without a case in getDefaultStringValue. For keys
     * whose default is null any non-null value is stored; for PREF_EMP_SCHEDULE_MODE_BUSINESS_UNIT
     * the value "0" removes the entry.
     */
    public static void setStringPref(PrefKey key, String value) {
        String defaultValue = getDefaultStringValue(key);
        storeStringPref(key, value, defaultValue);
    }

    /**
     * Returns the stored string, or the key's default ("0" or null) when absent; unsupported keys
     * throw before anything is read.
     */
    public static String getStringPref(PrefKey key) {
		String defaultValue = getDefaultStringValue(key);
		return getPrefs().getString(key.name(), defaultValue);
	}

	/**
	 * The match against the default ignores case, so storing "0" removes the entry whose default
	 * is "0"; a null default never matches because equalsIgnoreCase(null) is false, and a null
	 * value always removes.
	 */
	private static void storeStringPref(PrefKey key, String value, String defaultValue) {
		if(value == null || value.equalsIgnoreCase(defaultValue))
			getPrefs().edit().remove(key.name()).commit();
		else
			getPrefs().edit().putString(key.name(), value).commit();
	}

	/**
	 * Returns the stored counter and persists the next value, starting at 0 on first use, so
	 * successive calls hand out 0, 1, 2 and so on.
	 */
	@SuppressLint("CommitPrefEdits")
	public static int nextNotificationRequestCode() {
	    SharedPreferences prefs = getPrefs();
	    int val = prefs.getInt(PrefKey.PREF_APP_NOTIFICATION_REQUEST_CODE.name(), 0);
	    int next = val + 1;
	    // Wraps before the int can overflow: when the stored value is Integer.MAX_VALUE - 1, next
	    // equals MAX_VALUE, 0 is stored and MAX_VALUE - 1 is returned, so the following call
	    // returns 0.
	    if (next >= Integer.MAX_VALUE) {
	        prefs.edit().putInt(PrefKey.PREF_APP_NOTIFICATION_REQUEST_CODE.name(), 0).commit();
        } else {
            prefs.edit().putInt(PrefKey.PREF_APP_NOTIFICATION_REQUEST_CODE.name(), next).commit();
        }
	    return val;
    }

	/**
	 * Unsupported keys throw from getDefaultBoolean. Some defaults depend on device type or the
	 * current user's role, so whether a given value is written or removed can differ between
	 * calls.
	 */
	public static void setBooleanPref(PrefKey key, boolean value) {
		boolean defaultValue = getDefaultBoolean(key);
		
		if (value == defaultValue)
			getPrefs().edit().remove(key.name()).commit();
		else 
			getPrefs().edit().putBoolean(key.name(), value).commit();
	}
	/**
	 * Absent entries read back as getDefaultBoolean's value evaluated at this call, not at the
	 * time of the last write.
	 */
	public static boolean getBooleanPref(PrefKey key) {
		boolean defaultValue = getDefaultBoolean(key);
		return getPrefs().getBoolean(key.name(), defaultValue);
	}
    
    /**
     * Same remove-on-default rule as setBooleanPref; for example, storing 7 under
     * PREF_EMP_HOME_MESSAGES_WINDOW_DAYS removes the entry rather than writing 7.
     */
    public static void setIntPref(PrefKey key, int value) {
        int defaultValue = getDefaultInt(key);
        if(value == defaultValue)
            getPrefs().edit().remove(key.name()).commit();
        else
            getPrefs().edit().putInt(key.name(), value).commit();
    }
    
    /**
     * Absent entries return getDefaultInt's value; keys without a case there throw
     * IllegalArgumentException.
     */
    public static int getIntPref(PrefKey key) {
        int defaultValue = getDefaultInt(key);
        return getPrefs().getInt(key.name(), defaultValue);
    }

	/**
	 * Removes the entry when the value equals getDefaultLong's default, so writing 0 to
	 * PREF_LAST_BLOCKING_ACTION_ITEM_NAG_TIME clears it.
	 */
	public static void setLongPref(PrefKey key, long value) {
		long defaultValue = getDefaultLong(key);
		if(value == defaultValue)
			getPrefs().edit().remove(key.name()).commit();
		else
			getPrefs().edit().putLong(key.name(), value).commit();
	}

	/**
	 * Absent entries return getDefaultLong's value; unsupported keys throw.
	 */
	public static long getLongPref(PrefKey key) {
		long defaultValue = getDefaultLong(key);
		return getPrefs().getLong(key.name(), defaultValue);
	}

	/**
	 * Tokens come out in stored order; an absent list gives an empty result, and because
	 * StringTokenizer merges adjacent separators no empty strings appear in it.
	 */
	public static ArrayList<String> getStringList(PrefKey key) {
		ArrayList<String> slist = new ArrayList<String>();
		StringTokenizer tok = getTokenizer(key);
		while (tok.hasMoreTokens()) {
			slist.add(tok.nextToken());
		}
		return slist;
	}

	/**
	 * Adds or removes a token in a NUL-separated token list stored under the given key.
	 */
	public static void updateTokenList(PrefKey key, String key_str, boolean on) {

		// Adding is skipped when the token is already present, so the list holds no duplicates
		// added through this path. The first token is stored without a separator; later ones are
		// appended as an encoded NUL plus the encoded token, which keeps the whole stored string
		// in encoded form.
		if (on == true) {
			if (!containsToken(key, key_str)) {
				SharedPreferences prefs = getPrefs();
				String pref_t = prefs.getString(key.name(), null);
				if (pref_t == null) {
					pref_t = encodePref(key_str);
					// With "" as the default, adding an empty token to an absent list encodes to
					// "" and so removes the key instead of storing anything.
					storeStringPref(key, pref_t, "");
				} else {
					pref_t += encodePref('\0' + key_str);
					storeStringPref(key, pref_t, "");
			    }
		    }
	    } else {
		    // Removing rebuilds the decoded list without every token equal to key_str, joins the
		    // rest with raw NULs and encodes the result once. For example, stored "a\0b" decodes
		    // to a, NUL, b; removing "a" stores "b", and removing the last token stores "" which
		    // deletes the key.
		    StringBuilder buff = new StringBuilder();
		    StringTokenizer tok = getTokenizer(key);
		    boolean first_token = true;
		    while(tok.hasMoreTokens()) {
			    String token = tok.nextToken();			
			    if (!token.equals(key_str)) {
				    if (first_token) {
					    first_token = false;
				    } else {
					    buff.append('\0');
				    }
				    buff.append(token);
			    }
		    }
		    String value = buff.toString();
		    storeEncodedPref(key, value);
	    }
    }

	/**
	 * Checks loggedOut first, then requires both stored username and password to be non-null and
	 * non-empty as judged by TextUtils2.isNullOrEmpty.
	 */
	public static boolean isLoggedIn() {

		if(loggedOut)
			return false;

		SharedPreferences prefs = getPrefs();
		String username = prefs.getString("UserName", null);
		String password = prefs.getString("Password", null); 
		return !(TextUtils2.isNullOrEmpty(username)
				|| TextUtils2.isNullOrEmpty(password));
	}

	/**
	 * Writes the username twice, once as the current user and once as LastLoggedInUser;
	 * clearPreferences never removes LastLoggedInUser, so it outlives credential resets.
	 */
	public static void saveCredentials(String username, String password) {

		loggedOut = false;
		getPrefs().edit()
		.putString("UserName", username)
		.putString("Password", password)
		.putString("LastLoggedInUser", username)
		.commit();
	}

	/**
	 * Creates the token on first use with UuidUtils.randomId and persists it, so later calls
	 * return the same value; a stored empty string is treated as missing and replaced.
	 * clearPreferences does not remove it.
	 */
	@SuppressLint("CommitPrefEdits")
	public static String getDeviceToken() {
		SharedPreferences prefs = getPrefs();
		String device_token = prefs.getString("DeviceToken", "");
		if (device_token.compareTo("") == 0) {
			device_token = UuidUtils.randomId();
			prefs.edit().putString("DeviceToken", device_token).commit();
		}
		return device_token;
	}

	public static String getUserName() {
		SharedPreferences prefs = getPrefs();
		return prefs.getString("UserName", null);
	}

	public static String getPassword() {
		SharedPreferences prefs = getPrefs();
		return prefs.getString("Password", null);
	}

    /**
     * Updates memory and disk together so the getters agree; passing null to putString works as
     * remove, so a null cookie clears its stored copy.
     */
    public static void setFedAuthCookies(String fedAuth, String fedAuth1) {
        fedAuthCookie = fedAuth;
        fedAuth1Cookie = fedAuth1;
        getPrefs().edit()
                .putString("FedAuthCookie", fedAuth)
                .putString("FedAuth1Cookie", fedAuth1)
                .commit();
    }

    /**
     * The in-memory value wins when set; otherwise the stored value is read on every call, since
     * it is not copied back into the field.
     */
    public static String getFedAuthCookie() {
        if (fedAuthCookie != null) {
            return fedAuthCookie;
        }

        SharedPreferences prefs = getPrefs();
        return prefs.getString("FedAuthCookie", null);
    }

    public static String getFedAuth1Cookie() {
        if (fedAuth1Cookie != null) {
            return fedAuth1Cookie;
        }

        SharedPreferences prefs = getPrefs();
        return prefs.getString("FedAuth1Cookie", null);
    }

    /**
     * Returns null until saveCredentials has run at least once; clearPreferences leaves this value
     * in place.
     */
    public static String getLastLoggedInUser() {

        SharedPreferences prefs = getPrefs();
        return prefs.getString("LastLoggedInUser", null);

    }

    /**
     * Collects all removals in one editor and commits once, so they apply together. Credential
     * keys and cookie fields are cleared only when resetCredentials is true. Each PrefKey is
     * removed only if it is not kept on any logout and either clearAll is set or it is not kept on
     * a normal logout; as declared every key keeps on a normal logout, so clearAll false removes
     * no PrefKey entry.
     */
    @SuppressLint("CommitPrefEdits")
    public static void clearPreferences(boolean clearAll, boolean resetCredentials) {
		SharedPreferences.Editor ed = getPrefs().edit();

		if (resetCredentials) {
			ed.remove("UserName");
			ed.remove("Password");
			ed.remove("FedAuthCookie");
			ed.remove("FedAuth1Cookie");

            fedAuthCookie = null;
			fedAuth1Cookie = null;
        }

		loggedOut = false;

		for (PrefKey key : PrefKey.values()) {
			if (!key.keepOnAnyLogout && (clearAll || !key.keepOnNormalLogout)) {
				ed.remove(key.name());
			}
		}

		ed.commit();
	}

	/**
	 * The mine flag and status pick one of four keys; any status other than Pending or Open writes
	 * nothing and only logs. Unlike most setters here, the order is written even when it equals
	 * the default.
	 */
	public static void setRequisitionSortOrder(RequisitionListLoader.SortOrder order, boolean mine, RequisitionStatus status) {
		String key;
		if (mine) {
			if (status == RequisitionStatus.Pending) {
				key = PrefKey.PREF_RCR_MY_PENDING_REQUISITIONS_SORT_ORDER.name();
			} else if (status == RequisitionStatus.Open) {
				key = PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SORT_ORDER.name();
			} else {
				key = null;
			}
		} else if (status == RequisitionStatus.Pending) {
			key = PrefKey.PREF_RCR_ALL_PENDING_REQUISITIONS_SORT_ORDER.name();
		} else if (status == RequisitionStatus.Open) {
			key = PrefKey.PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_ORDER.name();
		} else {
			key = null;
		}
		if (key != null) {
			getPrefs().edit().putString(key, order.toString()).commit();
		} else if (Log2.isLevelEnabled(Log.WARN)) {
			Log2.logFatal("Unexpected requisition status! - " + status);
		}
	}

	/**
	 * Uses the same key choice as setRequisitionSortOrder. An unsupported status returns the
	 * default without reading, and a stored name that matches no SortOrder constant makes valueOf
	 * throw IllegalArgumentException.
	 */
	public static RequisitionListLoader.SortOrder getRequisitionSortOrder(boolean mine, RequisitionStatus status) {
		SharedPreferences prefs = getPrefs();
		RequisitionListLoader.SortOrder defaultSort = defaultRequisitionSort;
		String sort = null;
		String key;
		if (mine) {
			if (status == RequisitionStatus.Pending) {
				key = PrefKey.PREF_RCR_MY_PENDING_REQUISITIONS_SORT_ORDER.name();
			} else if (status == RequisitionStatus.Open) {
				key = PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SORT_ORDER.name();
				defaultSort = defaultOpenRequisitionSort;
			} else {
				key = null;
			}
		} else if (status == RequisitionStatus.Pending) {
			key = PrefKey.PREF_RCR_ALL_PENDING_REQUISITIONS_SORT_ORDER.name();
		} else if (status == RequisitionStatus.Open) {
			key = PrefKey.PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_ORDER.name();
			defaultSort = defaultOpenRequisitionSort;
		} else {
			key = null;
		}
		if (key != null) {
			sort = prefs.getString(key, null);
		} else if (Log2.isLevelEnabled(Log.WARN)) {
			Log2.logFatal("Unexpected requisition status! - " + status);
		}
		return sort != null ? RequisitionListLoader.SortOrder.valueOf(sort) : defaultSort;
	}

	/**
	 * Picks the key by the mine flag and always writes the status name, even for the default
	 * Pending.
	 */
	public static void setRequisitionStatus(RequisitionStatus status , boolean mine){
        PrefKey key = mine ? PrefKey.PREF_RCR_MY_REQUISITIONS_STATUS : PrefKey.PREF_RCR_ALL_REQUISITIONS_STATUS;
        getPrefs().edit().putString(key.name(), status.toString()).commit();
    }

	/**
	 * Absent entries return Pending; a stored name that is not a RequisitionStatus constant throws
	 * from valueOf.
	 */
	public static RequisitionStatus getRequisitionStatus(boolean mine){
	    PrefKey key = mine ? PrefKey.PREF_RCR_MY_REQUISITIONS_STATUS : PrefKey.PREF_RCR_ALL_REQUISITIONS_STATUS;
	    String status = getPrefs().getString(key.name() , null);
	    return status == null ? defaultRequisitionStatus : RequisitionStatus.valueOf(status);
    }

	/**
	 * Maps the session context to the local ordinal; NotInitialized or any other unmatched value
	 * stores NONE. The entry is written even for NONE, so afterwards the legacy fallback in
	 * getLastContextMode no longer applies.
	 */
	public static void setLastContextMode(com.calrirel.android.session.ContextMode contextType) {
		int ordinal = ContextMode.NONE.ordinal();
		switch (contextType) {
			case EmployeeContext:
				ordinal = ContextMode.EMPLOYEE.ordinal();
				break;
			case ManagerContext:
				ordinal = ContextMode.MANAGER.ordinal();
				break;
			case RecruiterContext:
				ordinal = ContextMode.RECRUITER.ordinal();
				break;
			default:
				break;
		}
		getPrefs().edit().putInt(PrefKey.PREF_LAST_CONTEXT_MODE.name(), ordinal).commit();
	}

	/**
	 * Maps the stored ordinal back to a session context; for example 2 gives ManagerContext, while
	 * 0 or any unknown number leaves NotInitialized.
	 */
	public static com.calrirel.android.session.ContextMode getLastContextMode() {
		SharedPreferences prefs = getPrefs();
		com.calrirel.android.session.ContextMode contextType = com.calrirel.android.session.ContextMode.NotInitialized;
		// Fall back to the legacy manager-mode flag when no context mode has been stored yet
		if (!prefs.contains(PrefKey.PREF_LAST_CONTEXT_MODE.name())
				&& prefs.contains(PrefKey.PREF_APP_MODE_MANAGER.name())) {
			contextType = getBooleanPref(PrefKey.PREF_APP_MODE_MANAGER) ? com.calrirel.android.session.ContextMode.ManagerContext
					: com.calrirel.android.session.ContextMode.EmployeeContext;
		} else {
			// The fallback default is NONE's ordinal, which matches no branch below, so an absent
			// entry also yields NotInitialized.
			int mode = prefs.getInt(PrefKey.PREF_LAST_CONTEXT_MODE.name(), getDefaultInt(PrefKey.PREF_LAST_CONTEXT_MODE));
			if (mode == ContextMode.EMPLOYEE.ordinal()) {
				contextType = com.calrirel.android.session.ContextMode.EmployeeContext;
			} else if (mode == ContextMode.MANAGER.ordinal()) {
				contextType = com.calrirel.android.session.ContextMode.ManagerContext;
			} else if (mode == ContextMode.RECRUITER.ordinal()) {
				contextType = com.calrirel.android.session.ContextMode.RecruiterContext;
			}
		}
		return contextType;
	}

	/**
	 * The default dashboard is never stored; choosing it removes the entry, which reads back as
	 * the same default.
	 */
	public static void setLastManagerActivity(LastActivity lastActivity) {
		if (lastActivity != defaultManagerActivity) {
			getPrefs().edit().putString(PrefKey.PREF_MGR_LAST_ACTIVITY.name(), lastActivity.toString()).commit();
		}
		else {
			getPrefs().edit().remove(PrefKey.PREF_MGR_LAST_ACTIVITY.name()).commit();
		}
	}

	/**
	 * A stored name that is not a LastActivity constant is logged and ignored, so the manager
	 * dashboard is returned instead of an exception.
	 */
	public static LastActivity getLastManagerActivity() {
		String lastActivity = getPrefs().getString(PrefKey.PREF_MGR_LAST_ACTIVITY.name(), null);
		LastActivity activity = defaultManagerActivity;
		if (lastActivity != null) {
			try {
				activity = LastActivity.valueOf(lastActivity);
			} catch (IllegalArgumentException ex) {
				if (Log2.isLevelEnabled(Log.ERROR))
					Log2.logVerbose("PmPreferences::getLastUsedActivityAsManager - " + ex.getMessage());
			}
		}

		return activity; 
	}

	/**
	 * Null is replaced by the default tab, and the ordinal is always written, even for the
	 * default.
	 */
	public static void setJobApplicationsLastTab(TabType type) {
		if (type == null) {
			type = defaultJobApplicationsTab;
		}
		
		getPrefs().edit().putInt(PrefKey.PREF_MGR_JOB_APPLICATIONS_LAST_TAB_TYPE.name(), type.ordinal()).commit();
	}
	
	/**
	 * An ordinal outside TabType's range throws inside the try and falls back to the default tab,
	 * so a saved value left over from a longer enum still gives a valid tab.
	 */
	public static TabType getJobApplicationsLastTab() {
		int ordinal = getPrefs().getInt(PrefKey.PREF_MGR_JOB_APPLICATIONS_LAST_TAB_TYPE.name(), defaultJobApplicationsTab.ordinal());
		TabType tab;
		try {
			tab = TabType.values()[ordinal];
		} catch (Exception ex) {
			tab = TabType.values()[defaultJobApplicationsTab.ordinal()];
		}
		return tab;
	}

    /**
     * Same remove-on-default pattern as setLastManagerActivity, using the recruiter dashboard as
     * default.
     */
    public static void setLastRecruiterActivity(LastActivity lastActivity) {
        if (lastActivity != defaultRecruiterActivity) {
            getPrefs().edit().putString(PrefKey.PREF_RCR_LAST_ACTIVITY.name(), lastActivity.toString()).commit();
        } else {
            getPrefs().edit().remove(PrefKey.PREF_RCR_LAST_ACTIVITY.name()).commit();
        }
    }

    /**
     * Falls back to the recruiter dashboard when nothing is stored or the stored name matches no
     * constant.
     */
    public static LastActivity getLastRecruiterActivity() {
        String lastActivity = getPrefs().getString(PrefKey.PREF_RCR_LAST_ACTIVITY.name(), null);
        LastActivity activity = defaultRecruiterActivity;
        if (lastActivity != null) {
            try {
                activity = LastActivity.valueOf(lastActivity);
            } catch (IllegalArgumentException ex) {
                if (Log2.isLevelEnabled(Log.ERROR))
                    Log2.logVerbose("PmPreferences::getLastUsedActivityAsRecruiter - " + ex.getMessage());
            }
        }

        return activity;
    }

    /**
     * Same remove-on-default pattern as the manager and recruiter versions, with the employee
     * schedule as default.
     */
    public static void setLastEmployeeActivity(LastActivity lastActivity) {
	    if (lastActivity != defaultEmployeeActivity) {
	        getPrefs().edit()
                    .putString(PrefKey.PREF_EMP_LAST_ACTIVITY.name(), lastActivity.toString())
                    .commit();
        } else {
            getPrefs().edit()
                    .remove(PrefKey.PREF_EMP_LAST_ACTIVITY.name())
                    .commit();
        }
    }

    /**
     * Falls back to the employee schedule screen on a missing or unrecognised stored name.
     */
    public static LastActivity getLastEmployeeActivity() {
        String lastActivity = getPrefs().getString(PrefKey.PREF_EMP_LAST_ACTIVITY.name(), null);
        LastActivity activity = defaultEmployeeActivity;
	    if (lastActivity != null) {
            try {
                activity = LastActivity.valueOf(lastActivity);
            } catch (IllegalArgumentException ex) {
                if (Log2.isLevelEnabled(Log.ERROR)) {
                    Log2.logVerbose("PmPreferences::getLastUsedActivityAsManager - " + ex.getMessage());
                }
            }
        }

        return activity;
    }
	
	/**
	 * Null becomes the courses tab; the ordinal is always written.
	 */
	public static void setLearnLastTab(TabType type) {
		if (type == null) {
			type = defaultLearnTab;
		}
		
		getPrefs().edit().putInt(PrefKey.PREF_MGR_LEARN_LAST_TAB_TYPE.name(), type.ordinal()).commit();
	}
	
	/**
	 * Out-of-range ordinals fall back to the courses tab through the caught exception.
	 */
	public static TabType getLearnLastTab() {
		int ordinal = getPrefs().getInt(PrefKey.PREF_MGR_LEARN_LAST_TAB_TYPE.name(), defaultLearnTab.ordinal());
		TabType tab;
		try {
			tab = TabType.values()[ordinal];
		} catch (Exception ex) {
			tab = TabType.values()[defaultLearnTab.ordinal()];
		}
		return tab;
	}
	
	
	/**
	 * Null becomes the manager home dashboard tab; the ordinal is always written.
	 */
	public static void setHomeLastTab(TabType type) {
		if (type == null)
			type = defaultHomeTab;
		
		getPrefs().edit().putInt(PrefKey.PREF_MGR_HOME_LAST_TAB_TYPE.name(), type.ordinal()).commit();
	}
	
	/**
	 * Out-of-range ordinals fall back to the home dashboard tab.
	 */
	public static TabType getHomeLastTab() {
		int ordinal = getPrefs().getInt(PrefKey.PREF_MGR_HOME_LAST_TAB_TYPE.name(), defaultHomeTab.ordinal());
		TabType tab;
		try {
			tab = TabType.values()[ordinal];
		} catch (Exception ex) {
			tab = TabType.values()[defaultHomeTab.ordinal()];
		}
		return tab;
	}
	
	/**
	 * Absent means first name first; unlike the last-activity getters, an unknown stored name is
	 * not caught and valueOf throws.
	 */
	public static NameDisplay getNameDisplay() {
		String pref = getPrefs().getString(PrefKey.PREF_NAME_DISPLAY.name(), null);
		NameDisplay result = NameDisplay.FIRST_NAME_FIRST;
		if (pref != null) {
			result = NameDisplay.valueOf(pref);
		}
		
		return result;
	}

	/**
	 * Absent means sort by submitted date; an unknown stored name throws from valueOf.
	 */
	public static ShiftOfferListLoader.ListSortOrder getShiftOffersSortOrder() {
		String sort = getPrefs().getString(PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_ORDER.name(), null);
		ShiftOfferListLoader.ListSortOrder result = defaultShiftOffersSort;
		if (sort != null) {
			result = ShiftOfferListLoader.ListSortOrder.valueOf(sort);
		}
		
		return result;
	}
	/**
	 * Removes the entry when the order equals the default, so an absent entry and the default read
	 * back the same.
	 */
	public static void setShiftOffersSortOrder(ShiftOfferListLoader.ListSortOrder order) {
		if (order != defaultShiftOffersSort) {
			getPrefs().edit().putString(PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_ORDER.name(), order.toString()).commit();
		}
		else {
			getPrefs().edit().remove(PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_ORDER.name()).commit();
		}
	}
	
	/**
	 * Shift offer responses default to volunteer-date order when nothing is stored.
	 */
	public static ShiftOfferDetailLoader.SortOrder getShiftOfferResponsesSortOrder() {
		String sort = getPrefs().getString(PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_ORDER.name(), null);
		ShiftOfferDetailLoader.SortOrder result = defaultShiftOfferResponsesSort;
		if (sort != null) {
			result = ShiftOfferDetailLoader.SortOrder.valueOf(sort);
		}
		
		return result;
	}
	/**
	 * Remove-on-default, compared against the volunteer-date default.
	 */
	public static void setShiftOfferResponsesSortOrder(ShiftOfferDetailLoader.SortOrder order) {
		if (order != defaultShiftOfferResponsesSort) {
			getPrefs().edit().putString(PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_ORDER.name(), order.toString()).commit();
		}
		else {
			getPrefs().edit().remove(PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_ORDER.name()).commit();
		}
	}
	
	/**
	 * Uses the same SortOrder type as the responses list but its own key and a scheduled-hours
	 * default.
	 */
	public static ShiftOfferDetailLoader.SortOrder getShiftEditSortOrder() {
		String sort = getPrefs().getString(PrefKey.PREF_MGR_SHIFT_EDIT_SORT_ORDER.name(), null);
		ShiftOfferDetailLoader.SortOrder result = defaultShiftEditSort;
		if (sort != null) {
			result = ShiftOfferDetailLoader.SortOrder.valueOf(sort);
		}
		
		return result;
	}
	/**
	 * Remove-on-default, compared against the scheduled-hours default.
	 */
	public static void setShiftEditSortOrder(ShiftOfferDetailLoader.SortOrder order) {
		if (order != defaultShiftEditSort) {
			getPrefs().edit().putString(PrefKey.PREF_MGR_SHIFT_EDIT_SORT_ORDER.name(), order.toString()).commit();
		}
		else {
			getPrefs().edit().remove(PrefKey.PREF_MGR_SHIFT_EDIT_SORT_ORDER.name()).commit();
		}
	}
	
	/**
	 * Both roster keys share the shift-date default; the default is looked up before reading so
	 * the key choice is checked first.
	 */
	public static RosterList.SortOrder getRosterSortOrder(boolean mgrMode) {
		PrefKey pref = mgrMode ? PrefKey.PREF_MGR_ROSTER_SORT_ORDER : PrefKey.PREF_EMP_ROSTER_SORT_ORDER;
		RosterList.SortOrder defaultSort = getDefaultRosterSort(pref);
		String sortVal = getPrefs().getString(pref.name(), null);
		RosterList.SortOrder result = sortVal != null ? RosterList.SortOrder.valueOf(sortVal) : defaultSort;
		return result;
	}
	
	/**
	 * Only the two roster sort-order keys are accepted; any other key throws.
	 */
	private static RosterList.SortOrder getDefaultRosterSort(PrefKey pref) throws IllegalArgumentException {
		switch (pref) {
			case PREF_EMP_ROSTER_SORT_ORDER:
			case PREF_MGR_ROSTER_SORT_ORDER:
				return defaultRosterSort;
			default:
				throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Writes only for the two roster sort-order keys and silently ignores any other key, unlike
	 * the learn setter which throws.
	 */
	public static void setRosterSortOrder(PrefKey pref, RosterList.SortOrder order) {
		if (pref == PrefKey.PREF_MGR_ROSTER_SORT_ORDER || pref == PrefKey.PREF_EMP_ROSTER_SORT_ORDER) {
			if (order != defaultRosterSort) {
				getPrefs().edit().putString(pref.name(), order.toString()).commit();
			}
			else {
				getPrefs().edit().remove(pref.name()).commit();
			}
		}
	}
	
	/**
	 * Absent means live mode; an unknown stored name throws from valueOf.
	 */
	public static RosterMode getRosterMode() {
		String sort = getPrefs().getString(PrefKey.PREF_MGR_ROSTER_MODE.name(), null);
		RosterMode result = sort != null ? RosterMode.valueOf(sort) : defaultRosterMode;
		return result;
	}
	/**
	 * Remove-on-default, compared against live mode.
	 */
	public static void setRosterMode(RosterMode mode) {
		if (mode != defaultRosterMode) {
			getPrefs().edit().putString(PrefKey.PREF_MGR_ROSTER_MODE.name(), mode.toString()).commit();
		}
		else {
			getPrefs().edit().remove(PrefKey.PREF_MGR_ROSTER_MODE.name()).commit();
		}
	}
	
	/**
	 * Looks up the default first, so keys missing from getDefaultSortDirection throw even if a
	 * value is stored under them.
	 */
	public static SortOrder getSortDirection(PrefKey pref) {
		SortOrder defaultSort = getDefaultSortDirection(pref);
		String sortVal = getPrefs().getString(pref.name(), null);
		SortOrder result = sortVal != null ? SortOrder.valueOf(sortVal) : defaultSort;
		return result;
	}
	
	/**
	 * Name, title, job, location and most start, submit and due date directions default to
	 * ascending; completion date, overdue count and requisition date directions default to
	 * descending. Any key not listed throws.
	 */
	private static SortOrder getDefaultSortDirection(PrefKey pref) throws IllegalArgumentException {
		switch (pref) {
			case PREF_EMP_ROSTER_SORT_BY_START_TIME_DIRECTION:			
			case PREF_EMP_ROSTER_SORT_BY_NAME_DIRECTION:
			case PREF_EMP_ROSTER_SORT_BY_JOB_TITLE_DIRECTION:
			case PREF_EMP_ROSTER_SORT_BY_JOB_CODE_DIRECTION:
			case PREF_EMP_LEARN_SORT_BY_TITLE_DIRECTION:
			case PREF_EMP_LEARN_SORT_BY_DUE_DATE_DIRECTION:
			case PREF_EMP_LEARN_COMPLETED_SORT_BY_TITLE_DIRECTION:
			case PREF_MGR_ROSTER_SORT_BY_START_TIME_DIRECTION:			
			case PREF_MGR_ROSTER_SORT_BY_NAME_DIRECTION:
			case PREF_MGR_ROSTER_SORT_BY_JOB_CODE_DIRECTION:
			case PREF_MGR_ROSTER_SORT_BY_JOB_TITLE_DIRECTION:
			case PREF_MGR_CONTACTS_SORT_BY_NAME_DIRECTION:
			case PREF_MGR_CONTACTS_SORT_BY_JOB_DIRECTION:
			case PREF_MGR_SHIFT_EDIT_SORT_BY_SCHEDULED_HOURS_DIRECTION:
			case PREF_MGR_SHIFT_EDIT_SORT_BY_NAME_DIRECTION:
			case PREF_MGR_SHIFT_OFFERS_SORT_BY_SUBMIT_DATE_DIRECTION:
			case PREF_MGR_SHIFT_OFFERS_SORT_BY_NAME_DIRECTION:
			case PREF_MGR_SHIFT_OFFERS_SORT_BY_SHIFT_START_DATE_DIRECTION:
			case PREF_MGR_SHIFT_OFFERS_SORT_BY_JOB_CODE_DIRECTION:
			case PREF_MGR_SHIFT_OFFERS_SORT_BY_JOB_TITLE_DIRECTION:
			case PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_VOLUNTEER_DATE_DIRECTION:
			case PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_NAME_DIRECTION:
			case PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_SCHEDULED_HOURS_DIRECTION:
			case PREF_MGR_TIME_OFFS_SORT_BY_NAME_DIRECTION:
			case PREF_MGR_TIME_OFFS_SORT_BY_START_DATE_DIRECTION:
			case PREF_MGR_TIME_OFFS_SORT_BY_SUBMIT_DATE_DIRECTION:
			case PREF_MGR_LEARN_BY_COURSE_SORT_BY_TITLE_DIRECTION:
			case PREF_MGR_LEARN_COMPLETED_BY_COURSE_SORT_BY_TITLE_DIRECTION:
			case PREF_MGR_LEARN_BY_ASSIGNMENT_SORT_BY_NAME_DIRECTION:
			case PREF_MGR_LEARN_COMPLETED_BY_ASSIGNMENT_SORT_BY_NAME_DIRECTION:
			case PREF_MGR_LEARN_COURSE_DETAILS_SORT_BY_DUE_DATE_DIRECTION:
			case PREF_MGR_LEARN_COURSE_DETAILS_SORT_BY_NAME_DIRECTION:
			case PREF_MGR_LEARN_COMPLETED_COURSE_DETAILS_SORT_BY_NAME_DIRECTION:
			case PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SORT_BY_DUE_DATE_DIRECTION:
			case PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SORT_BY_TITLE_DIRECTION:
			case PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SORT_BY_TITLE_DIRECTION:
			case PREF_MGR_I9_SORT_BY_DUE_DATE_DIRECTION:
			case PREF_MGR_I9_SORT_BY_NAME_DIRECTION:
            case PREF_RCR_MY_PENDING_REQUISITIONS_SORT_BY_JOB_TITLE_DIRECTION:
            case PREF_RCR_MY_OPEN_REQUISITIONS_SORT_BY_JOB_TITLE_DIRECTION:
            case PREF_RCR_MY_PENDING_REQUISITIONS_SORT_BY_LOCATION_DIRECTION:
            case PREF_RCR_MY_OPEN_REQUISITIONS_SORT_BY_LOCATION_DIRECTION:
            case PREF_RCR_ALL_PENDING_REQUISITIONS_SORT_BY_JOB_TITLE_DIRECTION:
            case PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_BY_JOB_TITLE_DIRECTION:
            case PREF_RCR_ALL_PENDING_REQUISITIONS_SORT_BY_LOCATION_DIRECTION:
            case PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_BY_LOCATION_DIRECTION:
				return SortOrder.ASC;
			case PREF_EMP_LEARN_COMPLETED_SORT_BY_COMPLETION_DATE_DIRECTION:
			case PREF_MGR_LEARN_BY_ASSIGNMENT_SORT_BY_OVERDUE_NUMBER_DIRECTION:
			case PREF_MGR_LEARN_BY_COURSE_SORT_BY_OVERDUE_NUMBER_DIRECTION:
			case PREF_MGR_LEARN_COMPLETED_COURSE_DETAILS_SORT_BY_COMPLETION_DATE_DIRECTION:
			case PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SORT_BY_COMPLETION_DATE_DIRECTION:
            case PREF_RCR_MY_PENDING_REQUISITIONS_SORT_BY_DATE_DIRECTION:
            case PREF_RCR_MY_OPEN_REQUISITIONS_SORT_BY_DATE_DIRECTION:
            case PREF_RCR_ALL_PENDING_REQUISITIONS_SORT_BY_DATE_DIRECTION:
            case PREF_RCR_ALL_OPEN_REQUISITIONS_SORT_BY_DATE_DIRECTION:
				return SortOrder.DESC;
			default:
				throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Uses the same defaults as the getter, so storing ASC for a name direction removes the entry;
	 * unsupported keys throw.
	 */
	public static void setSortDirection(PrefKey pref, SortOrder sort) {
		if (sort != getDefaultSortDirection(pref)) {
			getPrefs().edit().putString(pref.name(), sort.toString()).commit();
		}
		else {
			getPrefs().edit().remove(pref.name()).commit();
		}
	}

	/**
	 * Always writes, so once set, the sort order no longer follows later changes to the name
	 * display setting.
	 */
	public static void setContactsSortOrder(EmployeeListLoader.SortOrder sort) {
		getPrefs().edit().putString(PrefKey.PREF_MGR_CONTACTS_SORT_ORDER.name(), sort.toString()).commit();
	}
	/**
	 * While unset, the default follows NameDisplay: first-name-first gives BY_FIRST_LAST,
	 * otherwise BY_LAST_FIRST.
	 */
	public static EmployeeListLoader.SortOrder getContactsSortOrder() {
		String sort = getPrefs().getString(PrefKey.PREF_MGR_CONTACTS_SORT_ORDER.name(), null);
		EmployeeListLoader.SortOrder result = null;
		if (sort == null) {
			result = (PmPreferences.getNameDisplay() == PmPreferences.NameDisplay.FIRST_NAME_FIRST) ? EmployeeListLoader.SortOrder.BY_FIRST_LAST : EmployeeListLoader.SortOrder.BY_LAST_FIRST;
		}
		else {
			result = EmployeeListLoader.SortOrder.valueOf(sort);
		}
		return result;
	}

	/**
	 * Reads the milestone bitmask with MilestoneType.allMask as the default, the same value
	 * getDefaultInt gives for this key.
	 */
	public static int getContactEnabledMilestones() {
		SharedPreferences prefs = getPrefs();
		return prefs.getInt(PrefKey.PREF_MGR_CONTACT_ENABLED_MILESTONES.name(), MilestoneType.allMask);
	}

	/**
	 * Goes through setIntPref, so storing MilestoneType.allMask removes the entry instead of
	 * writing it.
	 */
	public static void setContactEnabledMilestones(int milestoneBitmask) {
		setIntPref(PrefKey.PREF_MGR_CONTACT_ENABLED_MILESTONES, milestoneBitmask);
	}

	/**
	 * Only these keys work with setStringPref and getStringPref. The id keys default to null, so
	 * any value is stored; the schedule business unit defaults to the "0" marker.
	 */
	private static String getDefaultStringValue(PrefKey key) throws IllegalArgumentException {
		String defaultValue;
		switch (key) {
            case PREF_EMP_SCHEDULE_MODE_BUSINESS_UNIT:
                defaultValue = "0";
                break;

            case PREF_RCR_BUSINESS_ID:
            case PREF_MGR_BUSINESS_UNIT_ID:
            case PREF_EMP_BUSINESS_UNIT_ID:
            case PREF_MGR_JOB_APPLICATIONS_LAST_FILTERED_TAB_ID:
			case PREF_FCM_TOKEN:
                defaultValue = null;
                break;

            default:
                throw new IllegalArgumentException();
        }
		
		return defaultValue;
	}

    /**
     * Supplies the defaults for setBooleanPref and getBooleanPref; keys without a case throw. Some
     * cases are computed from resources or the current user's role each time this is called.
     */
    private static boolean getDefaultBoolean(PrefKey key) throws IllegalArgumentException {
		boolean defaultValue;
		switch (key) {
            case PREF_EMP_SCHEDULE_SHOW_SHIFT_OFFERS:
            case PREF_EMP_SCHEDULE_SHOW_TASKS:
            case PREF_EMP_LEARN_SHOW_DESCRIPTION:
            case PREF_EMP_LEARN_COMPLETED_SHOW_DESCRIPTION:
            case PREF_MGR_ROSTER_SHOW_JOB_TITLE_AND_HOURS:
            case PREF_MGR_ROSTER_SHOW_TASKS:
            case PREF_MGR_ROSTER_SHOW_UNASSIGNED_SHIFTS:
            case PREF_MGR_SHIFT_EDIT_DISPLAY_EMPLOYEE_LEVEL:
            case PREF_MGR_SHIFT_OFFERS_SHOW_TASKS:
            case PREF_MGR_SHIFT_OFFERS_DISPLAY_EMPLOYEE_LEVEL:
            case PREF_MGR_SHIFT_OFFER_RESPONSES_DISPLAY_EMPLOYEE_LEVEL:
            case PREF_MGR_SHIFT_OFFER_RESPONSES_DISPLAY_VOLUNTEER_NOTE:
            case PREF_MGR_TIME_OFFS_SHOW_PENDING:
            case PREF_MGR_TIME_OFFS_SHOW_APPROVED:
            case PREF_MGR_LEARN_BY_COURSE_SHOW_DESCRIPTION:
            case PREF_MGR_LEARN_BY_COURSE_SHOW_DUE_DATE:
            case PREF_MGR_LEARN_BY_COURSE_SHOW_ESTIMATED_TIME:
			case PREF_MGR_LEARN_COMPLETED_BY_COURSE_SHOW_DESCRIPTION:
			case PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SHOW_DESCRIPTION:
			case PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SHOW_DESCRIPTION:
			case PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SHOW_ESTIMATED_TIME:
            case PREF_MGR_I9_SHOW_OVERDUE:
            case PREF_MGR_I9_SHOW_NOT_OVERDUE:
            case PREF_MGR_I9_SHOW_WAITING_FOR_EMPLOYEE:
            case PREF_MGR_I9_SHOW_WAITING_FOR_EMPLOYER:
            case PREF_MGR_I9_SHOW_WAITING_FOR_AUDITOR:
            case PREF_MGR_I9_SHOW_UPDATE_WORK_DOCS:
            case PREF_MGR_I9_SHOW_ACTIVE_E_VERIFY:
            case PREF_MGR_I9_SHOW_SSN_NEEDED:
            case PREF_MGR_I9_SHOW_REVERIFICATION_DUE:
            case PREF_MGR_NOTIFICATIONS_ENABLED:
            case PREF_MGR_NEW_APPLICANT_NOTIFICATIONS_ENABLED:
	        case PREF_EMP_SCHEDULE_IN_SCHEDULE_MODE:
            case PREF_RCR_ALL_PENDING_REQUISITIONS_SHOW_REQUISITION_NUMBER:
            case PREF_RCR_ALL_OPEN_REQUISITIONS_SHOW_REQUISITION_NUMBER:
            case PREF_RCR_ALL_PENDING_REQUISITIONS_SHOW_REQUESTOR:
            case PREF_RCR_ALL_OPEN_REQUISITIONS_SHOW_REQUESTOR:
            case PREF_RCR_ALL_PENDING_REQUISITIONS_SHOW_RECRUITER:
            case PREF_RCR_ALL_OPEN_REQUISITIONS_SHOW_RECRUITER:
            case PREF_RCR_MY_PENDING_REQUISITIONS_SHOW_REQUISITION_NUMBER:
            case PREF_RCR_MY_OPEN_REQUISITIONS_SHOW_REQUISITION_NUMBER:
            case PREF_RCR_MY_PENDING_REQUISITIONS_SHOW_REQUESTOR:
            case PREF_RCR_MY_OPEN_REQUISITIONS_SHOW_REQUESTOR:
                defaultValue = true;
                break;
            case PREF_APP_MODE_MANAGER:
            case PREF_MGR_SHIFT_OFFERS_SHOW_WITH_NO_CANDIDATES:
            case PREF_MGR_SHIFT_OFFERS_SHOW_APPROVED:
            case PREF_MGR_TIME_OFFS_SHOW_DENIED:
                defaultValue = false;
                break;
            case PREF_MGR_CONTACT_DETAILS_BIRTHDAY_AND_HIRE_DATE_SECTION_COLLAPSED:
            case PREF_MGR_CONTACT_DETAILS_JOB_SECTION_COLLAPSED:
			case PREF_MGR_CONTACT_DETAILS_AVAILABILITIES_SECTION_COLLAPSED:
            case PREF_MGR_APPLICANT_DETAILS_AVAILABILITIES_SECTION_COLLAPSED:
			case PREF_MGR_I9_UPLOAD_CONTACT_DETAILS_JOB_SECTION_COLLAPSED:
				// On a tablet, where the isTablet resource is true, these sections default to
				// expanded (false); on other devices they default to collapsed.
				defaultValue = !PmApplication.getInstance().getResources().getBoolean(R.bool.isTablet);
                break;
            case PREF_MGR_ICON_PANEL_COLLAPSED:
                // Follows the current user's role at call time, so a stored value may be removed
                // under one role because it matches that role's default and then read back
                // differently under another.
                defaultValue = UserContextManager.getInstance().isRecruiter();
                break;
            case PREF_EMP_ICON_PANEL_COLLAPSED:
                // Defaults to collapsed when the current user is a recruiter or a manager.
                defaultValue = UserContextManager.getInstance().isRecruiter() || UserContextManager.getInstance().isManager();
                break;
            case PREF_RCR_ICON_PANEL_COLLAPSED:
            case PREF_RCR_MY_PENDING_REQUISITIONS_SHOW_RECRUITER:
            case PREF_RCR_MY_OPEN_REQUISITIONS_SHOW_RECRUITER:
            case PREF_GOOGLE_PLAY_SERVICES_ERROR_SHOWN:
            case PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_ANY_REQUISITION:
                defaultValue = false;
                break;
            case PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE:
            case PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_MY_REQUISITIONS:
                defaultValue = true;
                break;
            default:
                throw new IllegalArgumentException();
        }
			
		return defaultValue;
	}

	/**
	 * Defaults for the int accessors and for getLastContextMode; keys without a case throw
	 * IllegalArgumentException.
	 */
	private static int getDefaultInt(PrefKey key) throws IllegalArgumentException {
		int defaultValue;
		switch (key) {
            case PREF_EMP_HOME_MESSAGES_WINDOW_DAYS:
                defaultValue = 7;
                break;
            case PREF_MGR_HOME_WINDOW_DAYS:
            case PREF_MGR_LEARN_COMPLETED_COURSES_WINDOW_DAYS:
                defaultValue = 1;
                break;
            case PREF_MGR_LEARN_COMPLETED_COURSES_CURRENT_DB_WINDOW_DAYS:
                defaultValue = 0;
                break;
            case PREF_MGR_CONTACT_ENABLED_MILESTONES:
                defaultValue = MilestoneType.allMask;
                break;
            case PREF_LAST_CONTEXT_MODE:
                defaultValue = ContextMode.NONE.ordinal();
                break;

            case PREF_RCR_AGING_REQUISITIONS_DAYS:
                defaultValue = 30;
                break;

            case PREF_RCR_RECENT_REQUISITIONS_DAYS:
                defaultValue = 7;
                break;

            default:
                throw new IllegalArgumentException();
        }

        return defaultValue;
    }

	/**
	 * Defaults for the long accessors; keys without a case throw IllegalArgumentException.
	 */
	private static long getDefaultLong(PrefKey key) throws IllegalArgumentException{
		long defaultValue;
		switch (key) {
            case PREF_ME_DATA_REFRESH_INTERVAL:
            case PREF_EMPLOYEE_CONTACTS_REFRESH_INTERVAL:
            case PREF_EMP_ROSTER_REFRESH_INTERVAL:
                defaultValue = 86400000L;
                break;
            case PREF_ACTION_ITEM_REFRESH_INTERVAL:
                defaultValue = 86400000L;
                break;
            case PREF_STALE_THRESHOLD:
                defaultValue = 300000L;
                break;
	        case PREF_LAST_BLOCKING_ACTION_ITEM_NAG_TIME:
                defaultValue = 0;
                break;
            default:
                throw new IllegalArgumentException();
        }

        return defaultValue;
	}

	/**
	 * An absent entry decodes to "" and yields no tokens; malformed stored text makes decodePref
	 * throw IllegalArgumentException.
	 */
	private static StringTokenizer getTokenizer(PrefKey key) {
		String prefs = getPrefs().getString(key.name(), "");
		String prefs_t = decodePref(prefs);
		return new StringTokenizer(prefs_t, "\0");
	}

	/**
	 * Matches tokens exactly and case-sensitively, unlike the case-insensitive default check in
	 * storeStringPref.
	 */
	private static boolean containsToken(PrefKey key, String str) {
		StringTokenizer tok = getTokenizer(key);
		while (tok.hasMoreTokens()) {
			String pref_i = tok.nextToken();
			if (pref_i.equals(str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reverses {@link #encodePref(String)}.
	 */
	private static String decodePref(String pref_t) {
		StringBuilder buff = new StringBuilder();
		int c;
		final char[] pref_chars = pref_t.toCharArray();
		final int ccount = pref_chars.length;

		// Decoding is the only place raw NULs appear; they then act as the token separators for
		// getTokenizer.
		if (ccount > 0) {
			int i = 0;
			while (i < ccount) {
				c = pref_chars[i++];
				// A backslash must be followed by D, F, 0 or another backslash; for example
				// "a\\0b" decodes to a, NUL, b.
				if (c == '\\') {
					// A trailing lone backslash is treated as corrupt input and throws rather than
					// being dropped.
					if (i == ccount) {
						throw new IllegalArgumentException(
								"Bad encoded preference: \"" + pref_t + "\"");
					}
					c = pref_chars[i++];
					if (c == 'D') {
						buff.append('\uFFFD');
					} else if (c == 'F') {
						buff.append('\uFFFF');
					} else if (c == '0') {
						buff.append('\0');
					} else if (c == '\\') {
						buff.append('\\');
					} else {
						throw new IllegalArgumentException(
								"Bad encoded preference: \"" + pref_t + "\"");
					}
				} else {
					// Any character other than a backslash passes through unchanged.
					buff.append((char) c);
				}
			}
		}
		return buff.toString();
	}

	/**
	 * Escapes backslash, NUL, U+FFFD and U+FFFF so that NUL can separate tokens in a stored list.
	 */
	private static String encodePref(String pref_t) {
		StringBuilder buff = new StringBuilder();
		char[] pref_chars = pref_t.toCharArray();
		// Each special character becomes two characters; for example a token x\y is stored as
		// x\\y, and a NUL becomes backslash followed by 0.
		for (char c : pref_chars) {
			if (c == '\0') {
				buff.append("\\0");
			} else if (c == '\uFFFD') {
				buff.append("\\D");
			} else if (c == '\uFFFF') {
				buff.append("\\F");
			} else if (c == '\\') {
				buff.append("\\\\");
			} else {
				buff.append(c);
			}
		}
		return buff.toString();
	}

    /**
     * Encodes the whole list once; an empty list encodes to "" and the key is removed.
     */
    private static void storeEncodedPref(PrefKey key, String value) {
        storeStringPref(key, encodePref(value), "");
    }

    /**
     * Sets only the schedule-mode flag and returns the "0" marker; the stored business unit is
     * kept, so refreshScheduleBusinessUnit can still find it later.
     */
    public static String enableScheduleMode() {
        setBooleanPref(PrefKey.PREF_EMP_SCHEDULE_IN_SCHEDULE_MODE, true);
        return "0";
    }

    public static boolean isInScheduleMode() {
        return getBooleanPref(PrefKey.PREF_EMP_SCHEDULE_IN_SCHEDULE_MODE);
    }

    /**
     * While in schedule mode returns "0"; otherwise returns the stored unit, which is also "0"
     * when nothing has been stored.
     */
    public static String getScheduleBusinessUnit() {
		if (getBooleanPref(PrefKey.PREF_EMP_SCHEDULE_IN_SCHEDULE_MODE)) {
			return "0";
		} else {
			return getStringPref(PrefKey.PREF_EMP_SCHEDULE_MODE_BUSINESS_UNIT);
		}
	}

	/**
	 * Leaves schedule mode first, then stores the unit; passing "0" removes the stored unit
	 * because it equals the default.
	 */
	public static void setScheduleBusinessUnit(String value) {
		setBooleanPref(PrefKey.PREF_EMP_SCHEDULE_IN_SCHEDULE_MODE, false);
		setStringPref(PrefKey.PREF_EMP_SCHEDULE_MODE_BUSINESS_UNIT, value);
	}

	/**
	 * Sorts the active jobs by name and looks for the stored unit among them. If schedule mode is
	 * on, it is switched off, and when the stored unit is not among the active jobs the first job
	 * by name is stored and loaded. Outside schedule mode, or with no active jobs, nothing is
	 * changed.
	 */
	public static void refreshScheduleBusinessUnit() {
		List<Business2> businessUnits = UserContextManager.getEmployeeContext().getActiveJobs();
		int selectedIndex = -1;

		int cnt = businessUnits.size();
		if (cnt > 0) {
			Collections.sort(businessUnits, new Business2.BusinessNameComparator());
			String scheduleBusinessUnit = getStringPref(PrefKey.PREF_EMP_SCHEDULE_MODE_BUSINESS_UNIT);
			// The stored value is "0" when unset, which isNoBusinessUnit excludes from the search.
			if (scheduleBusinessUnit != null && !isNoBusinessUnit(scheduleBusinessUnit)) {
				// Searches from the end, comparing ids case-insensitively; for example with three
				// units and a match at index 1, index 2 is checked first, then index 1 sets
				// selectedIndex to 1.
				while (cnt > 0) {
					Business2 b2 = businessUnits.get(cnt - 1);
					if (b2.getSelectorId().equalsIgnoreCase(scheduleBusinessUnit)) {
						selectedIndex = cnt - 1;
						break;
					} else {
						cnt--;
					}
				}
			}

			if (isInScheduleMode()) {
				setBooleanPref(PrefKey.PREF_EMP_SCHEDULE_IN_SCHEDULE_MODE, false);
				if (selectedIndex == -1) {
					String bu = businessUnits.get(0).getSelectorId();
					setScheduleBusinessUnit(bu);
					UserContextManager.getEmployeeContext().loadJob(bu);
				}
			}
		}
	}
    
	/**
	 * Absent means NEVER; an unknown stored name throws from valueOf.
	 */
	public static OverdueDateLimit getI9OverdueDateLimit() {
		String pref = getPrefs().getString(PrefKey.PREF_MGR_I9_OVERDUE_DATE_LIMIT.name(), null);
		OverdueDateLimit result = defaultOverdueLimit;
		if (pref != null) {
			result = OverdueDateLimit.valueOf(pref);
		}
		
		return result;
	}
	
	/**
	 * Remove-on-default, compared against NEVER.
	 */
	public static void setI9OverdueDateLimit(OverdueDateLimit limit) {
		if (limit != defaultOverdueLimit) {
			getPrefs().edit().putString(PrefKey.PREF_MGR_I9_OVERDUE_DATE_LIMIT.name(), limit.toString()).commit();
		}
		else {
			getPrefs().edit().remove(PrefKey.PREF_MGR_I9_OVERDUE_DATE_LIMIT.name()).commit();
		}
	}
	
	/**
	 * While unset, the default follows NameDisplay, choosing the first-last or last-first variant
	 * of the complete-by-date order.
	 */
	public static I9StatusListLoader.SortOrder getI9SortOrder() {
		String pref = getPrefs().getString(PrefKey.PREF_MGR_I9_SORT_ORDER.name(), null);
		I9StatusListLoader.SortOrder result = null;
		if (pref == null) {
			result = (PmPreferences.getNameDisplay() == PmPreferences.NameDisplay.FIRST_NAME_FIRST) ? I9StatusListLoader.SortOrder.BY_COMPLETE_BY_DATE_FIRST_LAST : I9StatusListLoader.SortOrder.BY_COMPLETE_BY_DATE_LAST_FIRST;
		}
		else {
			result = I9StatusListLoader.SortOrder.valueOf(pref);
		}
		
		return result;
	}
	
	/**
	 * Always writes, which fixes the order regardless of later name display changes.
	 */
	public static void setI9SortOrder(I9StatusListLoader.SortOrder order) {
		getPrefs().edit().putString(PrefKey.PREF_MGR_I9_SORT_ORDER.name(), order.toString()).commit();
	}
	
	/**
	 * Absent means sort by submitted date; an unknown stored name throws from valueOf.
	 */
	public static TimeOffListLoader.SortOrder getTimeOffsSortOrder() {
		String sort = getPrefs().getString(PrefKey.PREF_MGR_TIME_OFFS_SORT_ORDER.name(), null);
		TimeOffListLoader.SortOrder result = defaultTimeOffsSort;
		if (sort != null) {
			result = TimeOffListLoader.SortOrder.valueOf(sort);
		}
		
		return result;
	}
	
	/**
	 * Remove-on-default, compared against the submitted-date order.
	 */
	public static void setTimeOffsSortOrder(TimeOffListLoader.SortOrder order) {
		if (order != defaultTimeOffsSort) {
			getPrefs().edit().putString(PrefKey.PREF_MGR_TIME_OFFS_SORT_ORDER.name(), order.toString()).commit();
		}
		else {
			getPrefs().edit().remove(PrefKey.PREF_MGR_TIME_OFFS_SORT_ORDER.name()).commit();
		}
	}
	
	/**
	 * Reads an ordinal from PREF_MGR_HOME_LEARN_MODE_SELECTION; ordinals at or above the constant
	 * count, or a non-int stored value, fall back to BY_COURSE_MODE.
	 */
	public static LearnMode getLearnMode() {
		SharedPreferences prefs = getPrefs();
		LearnMode mode = null;
		try {
			Integer isMode = prefs.getInt(PrefKey.PREF_MGR_HOME_LEARN_MODE_SELECTION.name(), defaultLearnMode.ordinal());
			mode = LearnMode.values().length <= isMode ? defaultLearnMode : LearnMode.values()[isMode];
		} catch (ClassCastException ex) {
			mode = defaultLearnMode;
		}
		return mode;
	}
	
	/**
	 * Stores the ordinal only for non-default modes; BY_COURSE_MODE removes the entry.
	 */
	public static void setLearnMode(LearnMode mode) {
		if (mode != defaultLearnMode) {
			getPrefs().edit().putInt(PrefKey.PREF_MGR_HOME_LEARN_MODE_SELECTION.name(), mode.ordinal()).commit();
		}
		else {
			getPrefs().edit().remove(PrefKey.PREF_MGR_HOME_LEARN_MODE_SELECTION.name()).commit();
		}
	}

	/**
	 * Resolves the default first, so keys without a case in getDefaultLearnSortOrder throw; an
	 * unknown stored name throws from valueOf.
	 */
	public static CourseSortOrder getLearnSortOrder(PrefKey pref) {
		CourseSortOrder defaultSort = getDefaultLearnSortOrder(pref);
		String sortOrder = getPrefs().getString(pref.name(), null);		
		CourseSortOrder result = sortOrder != null ? CourseSortOrder.valueOf(sortOrder) : defaultSort;
		return result;
	}

	/**
	 * Open lists default to due date or overdue count and completed lists to completion date,
	 * except completed-by-assignment, whose default follows NameDisplay.
	 */
	private static CourseSortOrder getDefaultLearnSortOrder(PrefKey pref) throws IllegalArgumentException {
		CourseSortOrder defaultSort;
		switch (pref) {
		    case PREF_EMP_LEARN_SORT_ORDER:
		    case PREF_MGR_LEARN_COURSE_DETAILS_SORT_ORDER:
			case PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SORT_ORDER:
            	defaultSort = CourseSortOrder.BY_DUE_DATE;
            	break;
            case PREF_MGR_LEARN_BY_COURSE_SORT_ORDER:
            case PREF_MGR_LEARN_BY_ASSIGNMENT_SORT_ORDER:
            	defaultSort = CourseSortOrder.BY_NUMBER_OVERDUE;
            	break;
		    case PREF_EMP_LEARN_COMPLETED_SORT_ORDER:
		    case PREF_MGR_LEARN_COMPLETED_BY_COURSE_SORT_ORDER:
				defaultSort = CourseSortOrder.BY_COMPLETED_DATE;
				break;
			case PREF_MGR_LEARN_COMPLETED_BY_ASSIGNMENT_SORT_ORDER:
				defaultSort = (PmPreferences.getNameDisplay() == PmPreferences.NameDisplay.FIRST_NAME_FIRST) ? CourseSortOrder.BY_FIRST_LAST : CourseSortOrder.BY_LAST_FIRST;
				break;
			case PREF_MGR_LEARN_COMPLETED_COURSE_DETAILS_SORT_ORDER:
			case PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SORT_ORDER:
				defaultSort = CourseSortOrder.BY_COMPLETED_DATE;
				break;
            default:
            	throw new IllegalArgumentException();
    	}
		return defaultSort;    		
	}

	/**
	 * Accepts the same ten keys as getDefaultLearnSortOrder and throws for others; for example
	 * setting BY_DUE_DATE on PREF_EMP_LEARN_SORT_ORDER removes the entry because it is that key's
	 * default.
	 */
	public static void setLearnSortOrder(PrefKey pref, CourseSortOrder order) {
		switch (pref) {
			case PREF_EMP_LEARN_SORT_ORDER:
			case PREF_MGR_LEARN_COURSE_DETAILS_SORT_ORDER:
			case PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SORT_ORDER:
			case PREF_MGR_LEARN_BY_COURSE_SORT_ORDER:					
			case PREF_MGR_LEARN_BY_ASSIGNMENT_SORT_ORDER:				
			case PREF_EMP_LEARN_COMPLETED_SORT_ORDER:
     		case PREF_MGR_LEARN_COMPLETED_BY_COURSE_SORT_ORDER:				
     		case PREF_MGR_LEARN_COMPLETED_BY_ASSIGNMENT_SORT_ORDER:			
     		case PREF_MGR_LEARN_COMPLETED_COURSE_DETAILS_SORT_ORDER:
     		case PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SORT_ORDER:
				if (order != getDefaultLearnSortOrder(pref)) {
					getPrefs().edit().putString(pref.name(), order.toString()).commit();
				}
				else {
					getPrefs().edit().remove(pref.name()).commit();
				}
				break;
			default:
				throw new IllegalArgumentException();
		}				
	}

}
