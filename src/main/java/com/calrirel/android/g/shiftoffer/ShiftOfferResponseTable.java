/*
 * Singleton access to the mgr_shift_offer_response cache table, with its schema created in the
 * static block. findByShiftOffer returns the cached responses of one shift offer, filtered by
 * response status. An approved offer yields only its manager-approved responses; any other offer
 * yields only the responses pending approval. Column indexes come from the synchronized loadCache,
 * which is shared with ShiftOfferResponseLoader.
 */
package com.calrirel.android.g.shiftoffer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.model.offer.OfferTableBase;
import com.calrirel.android.notifications.ShiftOfferStatus;

import java.util.ArrayList;
import java.util.List;

public class ShiftOfferResponseTable
	extends OfferTableBase<ShiftOfferResponse> {

	private static final ShiftOfferResponseTable instance;
	public static final ShiftOfferResponseSchema schema;
	private static final String CACHE_TABLE_NAME = "mgr_shift_offer_response";

	static {
		// instance is assigned before schema, so the private constructor runs while schema is
		// still null.
		instance = new ShiftOfferResponseTable();
		schema = new ShiftOfferResponseSchema(CACHE_TABLE_NAME);
	}

	private ShiftOfferResponseTable() {
		super(CACHE_TABLE_NAME);
	}

	public static ShiftOfferResponseTable getInstance() {
		return instance;
	}

	@Override
	protected ShiftOfferResponseColumns createCache(final Cursor cursor) {
		return new ShiftOfferResponseColumns(cursor);
	}

	@Override
	public synchronized ShiftOfferResponseColumns loadCache(final Cursor cursor) {
		return (ShiftOfferResponseColumns)super.loadCache(cursor);
	}

	/**
	 * Finds the responses to the given shift offer: manager-approved ones if the offer is approved, else the ones pending approval
	 */
	List<ShiftOfferResponse> findByShiftOffer(
		final SQLiteDatabase db,
		final ShiftOffer shiftOffer,
		final String orderBy) {

		final List<ShiftOfferResponse> results = new ArrayList<ShiftOfferResponse>();

		String statusStatement;
		if (shiftOffer.getStatus() == ShiftOfferStatus.APPROVED ) {
		 	// The filter compares the column with an enum ordinal, so the stored statuses must
		 	// follow the order of the ShiftOfferResponseStatus constants. Reordering that enum
		 	// changes which rows this query matches.
		 	statusStatement = com.calrirel.android.model.offer.ShiftOfferTable.statusColumn + " = " + ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_MANAGER_APPROVED.ordinal();
		}
		else {
		 	statusStatement = com.calrirel.android.model.offer.ShiftOfferTable.statusColumn + " = " + ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_PENDING_APPROVAL.ordinal();
		}

		// The offer ID is bound as a query argument, while the status number is concatenated into
		// the where clause. Passing null for the columns selects all of them.
		final Cursor cursor = db.query(CACHE_TABLE_NAME, 								// table
				null, 									// columns
				com.calrirel.android.model.offer.ShiftOfferTable.shiftOfferIdColumn + "=? AND " + statusStatement, 				// where
				new String[] {shiftOffer.getSelectorId()}, 							// where args
				null, 									// group by
				null, 									// having
				orderBy); // order by

		try {
			if (cursor.moveToFirst()) {
				// Column indexes are resolved once and reused for every row. When no row matches,
				// the list stays empty.
				final ShiftOfferResponseColumns columns = loadCache(cursor);

				do {
					final ShiftOfferResponse offer = new ShiftOfferResponse(cursor, columns, shiftOffer.getSelectorId());
					results.add(offer);
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			// Closed in finally, so the cursor is released even if building a response throws.
			cursor.close();
		}

		return results;
	}

	@Override
	public EntityTable<ShiftOfferResponse> getRepository() {
		return schema;
	}
}
