/*
 * Holds one change notification as stored in the notification table, built either from the
 * server's JSON or from a table row. The JSON path decodes codes with fromCode and starts every
 * record unseen and in state NEW, so takeUnprocessed will pick it up. It also copies resourceId
 * into the one denormalized id field that matches its resource type. The cursor path reads all
 * fields, including those ids, back from their stored columns.
 */
package com.calrirel.android.datamodel.notifications;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.notifications.ChangeState;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.notifications.ResourceType;
import com.calrirel.android.appstate.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A change notification
 */
public class NotificationRecord extends Entity {

	public final ResourceType resourceType;

	public final Date changeDate;
	public final String resourceId;
	public final String message;
	public final ChangeType changeType;
	public boolean seen;
	public final ChangeState processState;
	public final long sequence;
	public final Date expiryDate;

	/* Denormalized */
	public final String scheduleResourceId;
	/**
	 * The per-type id fields are the join keys queryActiveNotifications uses for emp_roster,
	 * emp_shift_offer and emp_time_off; the feed item id is stored but not joined there.
	 */
	public final String shiftOfferResourceId;
	public final String timeOffResourceId;
	public final String feedItemResourceId;

	public NotificationRecord(JSONObject inObject) throws JSONException {
		super(inObject);
		// getInt and getString throw JSONException when a key is missing, so a record needs every
		// key read here.
		resourceType = ResourceType.fromCode(inObject.getInt("ResourceType"));
		changeDate = DateHelper.parseJsonDateTime(inObject.getString("ChangeDateTime"));
		resourceId = inObject.getString("ResourceId");
		message = inObject.getString("Message");
		changeType = ChangeType.fromCode(inObject.getInt("ChangeType"));
		seen = false;
		processState = ChangeState.NEW;
		sequence = inObject.getLong("Sequence");	
		expiryDate = DateHelper.parseJsonDateTime(inObject.getString("ExpiryDateTime"));

		// Exactly one id field receives resourceId. For example, a TIME_OFF_REQUEST with
		// resourceId "x" sets timeOffResourceId to "x" and the other three to null, and an
		// unlisted type leaves all four null.
		switch (resourceType) {
		case SCHEDULE:
			scheduleResourceId = resourceId;
			shiftOfferResourceId = null;
			timeOffResourceId = null;
			feedItemResourceId = null;
			break;
		case SHIFT_OFFER :
			scheduleResourceId = null;
			shiftOfferResourceId = resourceId;
			timeOffResourceId = null;
			feedItemResourceId = null;
			break;
		case TIME_OFF_REQUEST :
			scheduleResourceId = null;
			shiftOfferResourceId = null;
			timeOffResourceId = resourceId;
			feedItemResourceId = null;
			break;
		case FEED_ITEM:
			scheduleResourceId = null;
			shiftOfferResourceId = null;
			timeOffResourceId = null;
			feedItemResourceId = resourceId;
			break;
		default:
			scheduleResourceId = null;
			shiftOfferResourceId = null;
			timeOffResourceId = null;
			feedItemResourceId = null;
			break;
		}
	}

	public NotificationRecord(Cursor cursor, NotificationColumnIndex baseIndex) {
		super(cursor, baseIndex);
		// Stored enums are ordinals decoded with values()[], whereas the JSON constructor decodes
		// server codes with fromCode.
		this.resourceType = ResourceType.values()[cursor.getInt(baseIndex.resourceTypeIndex)];
		this.changeDate = DateUtils.parseNullableDate(cursor.getString(baseIndex.changeDateIndex));
		this.resourceId = cursor.getString(baseIndex.resourceIdIndex);
		this.message = cursor.getString(baseIndex.messageIndex);
		this.changeType = ChangeType.values()[cursor.getInt(baseIndex.changeTypeIndex)];
		this.seen = (cursor.getInt(baseIndex.seenIndex) != 0);
		this.processState = ChangeState.values()[cursor.getInt(baseIndex.processStateIndex)];
		this.sequence = cursor.getLong(baseIndex.sequenceIndex);
		this.expiryDate = DateUtils.parseNullableDate(cursor.getString(baseIndex.expiryDateIndex));
		this.scheduleResourceId = cursor.getString(baseIndex.empScheduleResourceIdIndex);
		this.shiftOfferResourceId = cursor.getString(baseIndex.empShiftOfferResourceIdIndex);
		this.timeOffResourceId = cursor.getString(baseIndex.empTimeOffResourceIdIndex);
		this.feedItemResourceId = cursor.getString(baseIndex.empFeedItemResourceIdIndex);
	}
}
