/*
 * Builds one display-ready notification from a joined query row: the notification's own fields
 * plus, depending on its resource type, the schedule, shift offer or time off row it points at. At
 * most one of the three nested items is set, and it stays null when the LEFT JOIN found no
 * matching row. The actionable flag is worked out once, at construction, from the resource type,
 * the change type and, for shift offers, the offer's status.
 */
package com.calrirel.android.datamodel.notifications;

import android.database.Cursor;

import com.calrirel.android.actions.TimeOff;
import com.calrirel.android.roster2.BusinessUnitSummary;
import com.calrirel.android.data.shiftoffer.ShiftOffer;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.notifications.ChangeState;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.notifications.ResourceType;
import com.calrirel.android.notifications.ShiftOfferStatus;
import com.calrirel.android.appstate.DateUtils;

import java.util.Date;

public class JoinedNotification extends Entity {

	public final ResourceType resourceType;

	public final Date changeDate;
	public final String resourceId;
	public final String message;
	public final ChangeType changeType;
	public boolean seen;
	public final Date expiryDate;

	public final BusinessUnitSummary scheduleItem;
	public final ShiftOffer shiftOfferItem;
	public final TimeOff timeOffItem;
	
	public final boolean actionable;

	public JoinedNotification(Cursor cursor, JoinedColumnIndex baseIndex) {
		super(cursor, baseIndex);
		// Enum values are stored as ordinals, so reordering ResourceType, ChangeType or
		// ChangeState would change the meaning of rows already on disk.
		this.resourceType = ResourceType.values()[cursor.getInt(baseIndex.resourceTypeIndex)];
		this.changeDate = DateUtils.parseNullableDate(cursor.getString(baseIndex.changeDateIndex));
		this.resourceId = cursor.getString(baseIndex.resourceIdIndex);
		this.message = cursor.getString(baseIndex.messageIndex);
		this.changeType = ChangeType.values()[cursor.getInt(baseIndex.changeTypeIndex)];
		this.seen = (cursor.getInt(baseIndex.seenIndex) != 0);
		final ChangeState processState = ChangeState.values()[cursor.getInt(baseIndex.processStateIndex)];
		final long sequence = cursor.getLong(baseIndex.sequenceIndex);
		this.expiryDate = DateUtils.parseNullableDate(cursor.getString(baseIndex.expiryDateIndex));

		switch (resourceType) {
		case SCHEDULE :
			// A null here means the LEFT JOIN matched no row for this notification, so no nested
			// item is built.
			if (cursor.getString(baseIndex.scheduleColumns.rosterIdIndex) != null) {
				scheduleItem = new BusinessUnitSummary(cursor, baseIndex.scheduleColumns);
			} else {
				scheduleItem = null;
			}
			shiftOfferItem = null;
			timeOffItem = null;
			this.actionable = false;
			break;
		case SHIFT_OFFER :
			scheduleItem = null;
			if (cursor.getString(baseIndex.shiftOfferColumns.columnIndex) != null) {
				shiftOfferItem = new ShiftOffer(cursor, baseIndex.shiftOfferColumns);
			} else {
				shiftOfferItem = null;
			}
			timeOffItem = null;
			// Must run after shiftOfferItem and changeType are assigned, because
			// isShiftOfferApproved reads both.
			this.actionable = isShiftOfferApproved();
			break;
		case TIME_OFF_REQUEST :
			scheduleItem = null;
			shiftOfferItem = null;
			if (cursor.getString(baseIndex.timeOffColumns.columnIndex) != null) {
				timeOffItem = new TimeOff(cursor, baseIndex.timeOffColumns);
			} else {
				timeOffItem = null;
			}
			this.actionable = true;
			break;
		default :
			scheduleItem = null;
			shiftOfferItem = null;
			timeOffItem = null;
			this.actionable = false;
			break;
		}
	}
	
	/**
	 * Without a joined offer the answer is false. The two approval change types return true
	 * outright, and a denied acceptance still counts when the offer is OPEN or APPROVED. For
	 * example, a denied acceptance on an OPEN offer gives true, and on any other status gives
	 * false.
	 */
	private boolean isShiftOfferApproved() {
		if (shiftOfferItem == null) {
			return false;
		}
		switch (this.changeType) {
		case SHIFT_OFFER_REQUEST_APPROVED:
		case SHIFT_OFFER_ACCEPTANCE_APPROVED :
			return true;
		case SHIFT_OFFER_ACCEPTANCE_DENIED:

			return shiftOfferItem.status == ShiftOfferStatus.OPEN || shiftOfferItem.status == ShiftOfferStatus.APPROVED;
		default :
			return false;
		}


	}

	/**
	 * Compares the expiry instant with the device clock in milliseconds; an expiry equal to now is
	 * not yet expired.
	 */
	public boolean isExpired() {
		return expiryDate.getTime() < System.currentTimeMillis();
	}
}
