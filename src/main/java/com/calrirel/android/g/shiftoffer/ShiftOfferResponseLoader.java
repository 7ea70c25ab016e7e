/*
 * Data access object that reads ShiftOfferResponse rows from ShiftOfferResponseTable. It selects
 * rows by the shift offer ID column and builds each one with the column indexes supplied by the
 * table.
 */
package com.calrirel.android.g.shiftoffer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.model.offer.OfferDaoBase;

public class ShiftOfferResponseLoader
	extends OfferDaoBase<ShiftOfferResponse, ShiftOfferResponseTable, ShiftOfferResponseColumns> {

	protected ShiftOfferResponseLoader() {
		super(ShiftOfferResponseTable.getInstance());
	}

	@Override
	public String getSelectionColumn() {
		return com.calrirel.android.model.offer.ShiftOfferTable.shiftOfferIdColumn.name;
	}

	@Override
	public ShiftOfferResponse readRow(
			SQLiteDatabase db,
			Cursor cursor,
			ShiftOfferResponseColumns columns,
			String shiftOfferKey) {
		return new ShiftOfferResponse(cursor, columns, shiftOfferKey);
	}

	@Override
	public ShiftOfferResponseColumns readHeader(Cursor cursor) {
		// Delegates to the table's synchronized loadCache, the same path findByShiftOffer uses.
		return table.loadCache(cursor);
	}
}
