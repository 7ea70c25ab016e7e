/*
 * Maps numeric change codes to kinds of change. Each kind carries fixed boolean properties:
 * whether it shows on the ticker, whether it is logged, whether it changes a schedule, time-off,
 * feed-item or course badge, and whether it belongs to manager or recruiter mode. The constructor
 * turns each constant's varargs ChangeFlag list into those booleans once, and the getters only
 * read them. parse accepts either a numeric code or a constant name. fromCode scans all constants
 * and falls back to UNKNOWN for codes that match none.
 */
package com.calrirel.android.notifications;

import com.calrirel.android.logging.Log2;

public enum ChangeType
{
	/**
	 * fromCode returns this constant for every code that matches no other constant. Because of its
	 * flags, an unrecognised change still shows on the ticker and is logged.
	 */
	UNKNOWN(0, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_LOGGED),
	
	NEW_SCHEDULE(100, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_LOGGED, ChangeFlag.IS_SCHEDULE_BADGE_CHANGE),
	UPDATED_SCHEDULE(101, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_LOGGED, ChangeFlag.IS_SCHEDULE_BADGE_CHANGE),
	MANAGER_SCHEDULE_PUBLISHED(102, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	
	NEW_SHIFT_OFFER(200, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_SCHEDULE_BADGE_CHANGE),
	RESCINDED_SHIFT_OFFER(201, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_LOGGED),
	SHIFT_OFFER_REQUEST_APPROVED(202, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_LOGGED),
	SHIFT_OFFER_ACCEPTANCE_APPROVED(203, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_LOGGED),
	SHIFT_OFFER_REQUEST_DENIED(204, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_LOGGED),
	SHIFT_OFFER_ACCEPTANCE_DENIED(205, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_LOGGED),
	SHIFT_OFFER_INVALIDATED_BY_SERVER(206, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_LOGGED),

	/**
	 * Constants given no flags, such as the SELF_ entries, report false from every getter.
	 */
	SELF_NEW_SHIFT_OFFER(207),
	
	SELF_RESCINDED_SHIFT_OFFER(208),
	
	SELF_SHIFT_OFFER_ACCEPTED(209),

	SELF_SHIFT_OFFER_ACCEPTANCE_RETRACTED(210),
	
	MANAGER_NEW_SHIFT_OFFER(211, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	MANAGER_RESCINDED_SHIFT_OFFER(212, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	MANAGER_SHIFT_OFFER_INVALIDATED(213, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	MANAGER_SHIFT_OFFER_ACCEPTANCE_APPROVED(214, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	MANAGER_SHIFT_OFFER_ACCEPTED(215, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	MANAGER_SHIFT_OFFER_ACCEPTANCE_RETRACTED(216, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	MANAGER_SHIFT_OFFER_ACCEPTANCE_DENIED(217, ChangeFlag.IS_MANAGER_MODE_CHANGE),

	NEW_TIME_OFF_REQUEST(300, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_LOGGED),
	RESCINDED_TIME_OFF_REQUEST(301, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_LOGGED),
	TIME_OFF_REQUEST_APPROVED(302, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_LOGGED, ChangeFlag.IS_TIME_OFF_BADGE_CHANGE),
	TIME_OFF_REQUEST_DENIED(303, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_LOGGED, ChangeFlag.IS_TIME_OFF_BADGE_CHANGE),
	SELF_NEW_TIME_OFF_REQUEST(304),
	SELF_RESCINDED_TIME_OFF_REQUEST(305),
	
	MANAGER_NEW_TIME_OFF_REQUEST(306, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	MANAGER_RESCINDED_TIME_OFF_REQUEST(307, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	MANAGER_APPROVED_TIME_OFF_REQUEST(308, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	MANAGER_DENIED_TIME_OFF_REQUEST(309, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	
	NEW_FEED_ITEM(400, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_FEED_ITEM_BADGE_CHANGE),
	FEED_ITEM_DELETED(401),
	MANAGER_FEED_ITEM_SELF_CREATED(402, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	MANAGER_FEED_ITEM_SELF_DELETED(403, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	
	MANAGER_COURSE_COMPLETED(500, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	MANAGER_COURSE_UNCOMPLETED(501, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	
	EMPLOYEE_COURSE_COMPLETED(600),
	EMPLOYEE_COURSE_UNCOMPLETED(601),
	EMPLOYEE_COURSE_ASSIGNMENT_CHANGED(699, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_EMPLOYEE_COURSE_BADGE_CHANGE),

	RECRUITER_APPLICANT_APPLIED_TO_MY_REQUISITION(700, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_RECRUITER_MODE_CHANGE),
	RECRUITER_APPLICANT_LINKED_TO_MY_REQUISITION(701, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_RECRUITER_MODE_CHANGE),
	RECRUITER_APPLICANT_SELF_LINKED_TO_MY_REQUISITION(702, ChangeFlag.IS_RECRUITER_MODE_CHANGE),
	RECRUITER_APPLICANT_APPLIED_TO_ANY_REQUISITION(703, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_RECRUITER_MODE_CHANGE),
	RECRUITER_APPLICANT_LINKED_TO_ANY_REQUISITION(704, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_RECRUITER_MODE_CHANGE),
	RECRUITER_APPLICANT_SELF_LINKED_TO_ANY_REQUISITION(705, ChangeFlag.IS_RECRUITER_MODE_CHANGE),

	MANAGER_NEW_APPLICANT(800, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	MANAGER_NEW_APPLICANT_ALL_JOBS_AT_LOCATION(801, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	MANAGER_NEW_APPLICANT_SOME_JOBS_AT_LOCATION(802, ChangeFlag.IS_SHOWN_ON_TICKER, ChangeFlag.IS_MANAGER_MODE_CHANGE),
	MANAGER_NEW_APPLICANT_ALL_JOBS_AT_LOCATION_SILENT(803),

	EMPLOYEE_PRIVACY_SETTINGS_OPT_IN(10000, ChangeFlag.IS_SHOWN_ON_TICKER);
		
	/**
	 * Used only as constructor input. Each flag sets one matching boolean field, so the order of
	 * the list and any repeats have no effect.
	 */
	private enum ChangeFlag
	{
		IS_SHOWN_ON_TICKER,
		IS_LOGGED,
		IS_SCHEDULE_BADGE_CHANGE,
		IS_TIME_OFF_BADGE_CHANGE,
		IS_FEED_ITEM_BADGE_CHANGE,
		IS_MANAGER_MODE_CHANGE,
		IS_EMPLOYEE_COURSE_BADGE_CHANGE,
		IS_RECRUITER_MODE_CHANGE
	}
	
	private final int code;
	
	private boolean recruiterModeChange;
	public boolean employeeCourseBadgeChange;
	private boolean managerModeChange;
	private boolean feedItemBadgeChange;
	private boolean scheduleBadgeChange;
	private boolean timeOffBadgeChange;
	
	private boolean logged;
	private boolean shownOnTicker;
	
	/**
	 * All fields start false, and a flag can only set one to true. For example, NEW_FEED_ITEM(400,
	 * IS_SHOWN_ON_TICKER, IS_FEED_ITEM_BADGE_CHANGE) ends with shownOnTicker and
	 * feedItemBadgeChange true, while isLogged and isScheduleBadgeChange return false.
	 */
	ChangeType(final int aCode, final ChangeFlag...theFlags)
	{
		code = aCode;
		for (ChangeFlag flag : theFlags)
		{
			switch (flag)
			{ // @formatter:off
				case IS_EMPLOYEE_COURSE_BADGE_CHANGE: employeeCourseBadgeChange = true; break;
			case IS_FEED_ITEM_BADGE_CHANGE: feedItemBadgeChange = true; break;
				case IS_LOGGED: logged = true; break;
				case IS_MANAGER_MODE_CHANGE: managerModeChange = true; break;
				case IS_RECRUITER_MODE_CHANGE: recruiterModeChange = true; break;
				case IS_SCHEDULE_BADGE_CHANGE: scheduleBadgeChange = true; break;
				case IS_SHOWN_ON_TICKER: shownOnTicker = true; break;
				case IS_TIME_OFF_BADGE_CHANGE: timeOffBadgeChange = true; break;
			} // @formatter:on
		}
	}
	
	/**
	 * Chooses the path by the first character. "101" goes through fromCode and gives
	 * UPDATED_SCHEDULE, while "NEW_SCHEDULE" goes to valueOf. An empty string makes charAt throw
	 * StringIndexOutOfBoundsException, and null throws NullPointerException. An unknown name, or
	 * one starting with a sign such as "-5", makes valueOf throw IllegalArgumentException.
	 */
	public static ChangeType parse(final String aValue)
	{
		if ( Character.isDigit(aValue.charAt(0)) )
		{
			try
			{
				// A digit-led value that cannot be parsed, such as "12a" or a number beyond int
				// range, is rethrown as IllegalArgumentException. A well-formed but unknown number
				// such as "999" does not throw and yields UNKNOWN.
				return fromCode(Integer.parseInt(aValue));
			}
			catch (final NumberFormatException ex)
			{
				throw new IllegalArgumentException("No ChangeType for value: " + aValue);
			}
		}
		else
		{
			return valueOf(aValue);
		}
	}

	/**
	 * Scans values() linearly and returns the first constant whose code matches. All codes are
	 * distinct, so at most one can match. Callers never receive null: a miss is logged verbosely
	 * and yields UNKNOWN.
	 */
	public static ChangeType fromCode(final int aCode)
	{
		for (final ChangeType type : values())
		{
			if ( type.code == aCode )
			{
				return type;
			}
		}

		Log2.logVerbose("Unknown ChangeType: " + aCode);
		return UNKNOWN;
	}

	public boolean isFeedItemBadgeChange()
	{
		return feedItemBadgeChange;
	}
	
	public boolean isLogged()
	{
		return logged;
	}
	
	public boolean isManagerModeChange()
	{
		return managerModeChange;
	}
	
	public boolean isRecruiterModeChange()
	{
		return recruiterModeChange;
	}
	
	public boolean isScheduleBadgeChange()
	{
		return scheduleBadgeChange;
	}
	
	public boolean isShownOnTicker()
	{
		return shownOnTicker;
	}
	
	public boolean isTimeOffBadgeChange()
	{
		return timeOffBadgeChange;
	}
}
