package com.calrirel.android.g.shiftoffer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.model.offer.OfferDaoBase;
import com.calrirel.android.datamodel.offer.OfferSchema;

/**
 * Reads cached shift offer responses keyed by shift offer ID.
 */
public class ShiftOfferResponseLoader
	extends OfferDaoBase<ShiftOfferResponse, ShiftOfferResponseTable, ShiftOfferResponseColumns> {

	protected ShiftOfferResponseLoader() {
		super(ShiftOfferResponseTable.getInstance());
	}

	@Override
	public String getKeyColumnName() {
		return OfferSchema.shiftOfferIdColumn.name;
	}

	@Override
	public ShiftOfferResponse readRow(
			SQLiteDatabase db,
			Cursor cursor,
			ShiftOfferResponseColumns columns,
			String shiftOfferKey) {
		// Rows read here always count as available, as the cursor constructor sets.
		return new ShiftOfferResponse(cursor, columns, shiftOfferKey);
	}

	@Override
	public ShiftOfferResponseColumns readHeader(Cursor cursor) {
		return table.readHeader(cursor);
	}
}
