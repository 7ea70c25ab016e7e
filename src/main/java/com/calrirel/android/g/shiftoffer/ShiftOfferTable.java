/*
 * Singleton for the mgr_shift_offer cache table, which passes the ShiftOfferResponseTable
 * singleton to its base class. Its schema is a ShiftOfferTable2 under the same table name and is
 * returned by getRepository.
 */
package com.calrirel.android.g.shiftoffer;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.model.offer.OfferRecordsBase;

public class ShiftOfferTable
	extends OfferRecordsBase<ShiftOffer> {

	private static final ShiftOfferTable instance;
	public static final ShiftOfferTable2 schema;
	private static final String CACHE_TABLE_NAME = "mgr_shift_offer";

	static {
		instance = new ShiftOfferTable();
		schema = new ShiftOfferTable2(CACHE_TABLE_NAME);
	}

	private ShiftOfferTable() {
		// Calling ShiftOfferResponseTable.getInstance initialises that class first, so its
		// instance already exists when it is handed to the base class.
		super(CACHE_TABLE_NAME, ShiftOfferResponseTable.getInstance());
	}

	public static ShiftOfferTable getInstance() {
		return instance;
	}

	@Override
	protected ShiftOfferColumnIndexes createCache(final Cursor cursor) {
		return new ShiftOfferColumnIndexes(cursor);
	}

	@Override
	public synchronized ShiftOfferColumnIndexes loadCache(final Cursor cursor) {
		return (ShiftOfferColumnIndexes)super.loadCache(cursor);
	}

	@Override
	public EntityTable<ShiftOffer> getRepository() {
		return schema;
	}

}
