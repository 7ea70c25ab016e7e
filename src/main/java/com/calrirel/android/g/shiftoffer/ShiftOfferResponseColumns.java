/*
 * Looks up the column positions of the response-specific fields named in ShiftOfferResponseSchema,
 * on top of the base offer columns, so that ShiftOfferResponse can read each row by index.
 */
package com.calrirel.android.g.shiftoffer;

import android.database.Cursor;

import com.calrirel.android.model.offer.ShiftOfferColumns;

public class ShiftOfferResponseColumns extends ShiftOfferColumns {

	public final int scheduledMinutesIndex, employeeLevelOrderIndex, employeeLevelNameIndex, overtimeLimitIndex, acaLimitIndex;

	public ShiftOfferResponseColumns(final Cursor cursor) {
		super(cursor);

		// getColumnIndex gives -1 for any of these columns that is missing from the cursor.
		scheduledMinutesIndex = cursor.getColumnIndex(ShiftOfferResponseSchema.scheduledMinutesColumn.name);
		employeeLevelOrderIndex = cursor.getColumnIndex(ShiftOfferResponseSchema.employeeLevelOrderColumn.name);
		employeeLevelNameIndex = cursor.getColumnIndex(ShiftOfferResponseSchema.employeeLevelNameColumn.name);
		overtimeLimitIndex = cursor.getColumnIndex(ShiftOfferResponseSchema.overtimeLimitColumn.name);
		acaLimitIndex = cursor.getColumnIndex(ShiftOfferResponseSchema.acaLimitColumn.name);
	}
}
