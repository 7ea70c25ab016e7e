/*
 * Resolves the column positions that a roster entry needs from one cursor. These are the
 * shift-ownership flag and the shift-offer columns, which the combined roster query selects under
 * the emp_shift_offer__ prefix.
 */
package com.calrirel.android.roster3;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.data.shiftoffer.ShiftOfferColumns;
import com.calrirel.android.data.shiftoffer.ShiftOfferTable;

public class RosterEntryCursorIndex
		        extends com.calrirel.android.roster2.RosterItemColumns {
	public final int offerIdIndex;
	public final int offerFlagIndex;
	public final int offerStatusIndex;
	public final ShiftOfferColumns offerDetailsIndex;
	public final int isMineIndex;

	public RosterEntryCursorIndex(final Cursor cursor) {
		super(cursor);
		this.isMineIndex = cursor.getColumnIndex(RosterShiftColumns.isMineColumn.name);

		// Cursor.getColumnIndex returns -1 when a name is absent, so these lookups depend on the
		// query aliasing offer columns with exactly this prefix.
		this.offerIdIndex = cursor.getColumnIndex("emp_shift_offer__" + IdTable.idColumn);
		this.offerFlagIndex = cursor.getColumnIndex("emp_shift_offer__" + ShiftOfferTable.isOfferedColumn);
		this.offerStatusIndex = cursor.getColumnIndex("emp_shift_offer__" + ShiftOfferTable.myResponseStatusColumn);
		this.offerDetailsIndex = new ShiftOfferColumns(cursor, "emp_shift_offer__");
	}
}
