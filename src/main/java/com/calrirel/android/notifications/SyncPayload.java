/*
 * Parses one sync response JSON object into lists of notification records, rosters, shift offers,
 * time-off requests, feed items and courses, plus a long anchor. All parsing happens in the
 * constructor, key by key. A missing key other than Rosters, or a malformed element, throws
 * JSONException, so no partly built object escapes. The employee id argument is passed to each
 * Roster and ShiftOfferWithResponses constructor.
 */
package com.calrirel.android.notifications;

import com.calrirel.android.course.Course;
import com.calrirel.android.datamodel.empfeed.EmpFeedItem;
import com.calrirel.android.datamodel.notifications.NotificationRecord;
import com.calrirel.android.roster3.Roster;
import com.calrirel.android.data.shiftoffer.ShiftOffer;
import com.calrirel.android.data.shiftoffer.ShiftOfferWithResponses;
import com.calrirel.android.actions.TimeOff;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPayload
{
	public final List<NotificationRecord> activities = new ArrayList<NotificationRecord>();
	private final List<EmpFeedItem> feedItems;
	private final long anchor;
	public final List<Course> courses = new ArrayList<Course>();
	private final List<Roster> rosters = new ArrayList<Roster>();
	private final List<ShiftOffer> shiftOffers = new ArrayList<ShiftOffer>();
	private final List<TimeOff> timeOffRequests = new ArrayList<TimeOff>();
	
	public SyncPayload(final JSONObject aPayload, final String aShiftOfferEmpId) throws JSONException
	{
		// getLong throws JSONException if Anchor is absent or cannot be read as a number.
		anchor = aPayload.getLong("Anchor");
		
		final JSONArray activities_json = aPayload.getJSONArray("Activities");
		
		for (int index = 0; index < activities_json.length(); index++)
		{
			final JSONObject anActivity_json = activities_json.getJSONObject(index);
			activities.add(new NotificationRecord(anActivity_json));
		}
		
		// Rosters is the only optional array. An absent key or a JSON null leaves rosters empty,
		// whereas every other array key must be present.
		if ( !aPayload.isNull("Rosters") )
		{
			final JSONArray rosters_json = aPayload.getJSONArray("Rosters");
			for (int index = 0; index < rosters_json.length(); index++)
			{
				final JSONObject aRoster_json = rosters_json.getJSONObject(index);
				rosters.add(new Roster(aRoster_json, aShiftOfferEmpId));
			}
		}

		final JSONArray shiftOffers_json = aPayload.getJSONArray("ShiftOffers");
		for (int index = 0; index < shiftOffers_json.length(); index++)
		{
			final JSONObject aShiftOffer_json = shiftOffers_json.getJSONObject(index);
			// Each offer is built as ShiftOfferWithResponses and stored in the list under its
			// ShiftOffer type.
			shiftOffers.add(new ShiftOfferWithResponses(aShiftOffer_json, aShiftOfferEmpId));
		}
		
		final JSONArray timeOff_json = aPayload.getJSONArray("TimeOffRequests");
		for (int index = 0; index < timeOff_json.length(); index++)
		{
			final JSONObject aTimeOff_json = timeOff_json.getJSONObject(index);
			timeOffRequests.add(new TimeOff(aTimeOff_json));
		}
		

		final JSONArray feedItems_json = aPayload.getJSONArray("FeedItems");
		feedItems = new ArrayList<EmpFeedItem>();
		for(int index = 0; index < feedItems_json.length(); index++) {
			final JSONObject aFeedItem_json = feedItems_json.getJSONObject(index);
			feedItems.add(new EmpFeedItem(aFeedItem_json));
		}
		
		final JSONArray aListOfAnEmployeesCourses = aPayload.getJSONArray("CourseList");
		for (int index = 0; index < aListOfAnEmployeesCourses.length(); index++)
		{
			final JSONObject aCourse_json = aListOfAnEmployeesCourses.getJSONObject(index);
			final Course aCourse = new Course(aCourse_json);
			courses.add(aCourse);
		}
		
	}

	public long getAnchor()
	{
		return anchor;
	}

	/**
	 * This getter and the others below return the internal lists themselves, so changes a caller
	 * makes to them change this payload.
	 */
	public List<EmpFeedItem> getFeedItems() {
		return feedItems;
	}

	public List<ShiftOffer> getShiftOffers() {
		return shiftOffers;
	}

	public List<TimeOff> getTimeOffRequests() {
		return timeOffRequests;
	}

	public List<Roster> getRosters()
	{
		return rosters;
	}
}
