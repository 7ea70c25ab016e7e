/*
 * Builds one roster entry from a row of the joined shift, roster and shift-offer query. It adds
 * whether the shift is the user's own and the state of any offer on it. It also compares entries
 * by calendar day, each in its own business unit's time zone.
 */
package com.calrirel.android.roster3;

import android.database.Cursor;

import com.calrirel.android.roster2.BusinessUnitSummary;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.data.shiftoffer.ShiftOffer;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;

import java.text.DateFormat;

public class RosterEntry
		        extends com.calrirel.android.roster2.RosterItem {
	public final boolean offerFlag;
	public final ShiftOfferResponseStatus offerStatus;
	public final String offerId;
	public final ShiftOffer offerDetails;
	public final boolean isMine;

	public RosterEntry(final Cursor cursor,
	                   final RosterEntryCursorIndex index,
	                   final BusinessUnitSummary summary) {
		super(cursor, index, summary);

		isMine = cursor.getInt(index.isMineIndex) != 0;

		this.offerId = cursor.getString(index.offerIdIndex);
		this.offerFlag = cursor.getInt(index.offerFlagIndex) != 0;
		// The stored integer is used as an ordinal, so its value must lie within the response
		// status enum's range.
		this.offerStatus = ShiftOfferResponseStatus.values()[cursor.getInt(index.offerStatusIndex)];
		// A null offer id means the left join matched no open offer, so every offer column in the
		// row is null and offer details stay null.
		if (offerId != null) {
			this.offerDetails = new ShiftOffer(cursor, index.offerDetailsIndex);
		} else {
			this.offerDetails = null;
		}
	}

	private String formatStartDay() {
		// The day is formatted as yyyyMMdd in the unit's own time zone. Two shifts on the same
		// local date therefore give equal strings, even when their UTC dates differ.
		final DateFormat format = DateHelper.newDateFormat("yyyyMMdd", businessUnit.timeZone);
		return format.format(startDate);
	}

	/**
	 * A null argument gives false. Each side is formatted in its own business unit's zone, so
	 * units in different zones compare by their local dates.
	 */
	public boolean isSameDay(final RosterEntry other) {
		return other != null
		       && formatStartDay().equals(other.formatStartDay());
	}
}
