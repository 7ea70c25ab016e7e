/*
 * Singleton data access for the emp_shift_offer table, linked to ShiftOfferResponseDao and to the
 * ShiftOfferTable schema, that builds and caches ShiftOfferColumns from a cursor.
 */
package com.calrirel.android.data.shiftoffer;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.model.offer.OfferRecordsBase;

public class ShiftOfferDao extends OfferRecordsBase<ShiftOffer> {
    private static final ShiftOfferDao instance = new ShiftOfferDao();

    public static final ShiftOfferTable table = new ShiftOfferTable("emp_shift_offer");

    private ShiftOfferDao() {super("emp_shift_offer", ShiftOfferResponseDao.getInstance());}

    public static ShiftOfferDao getInstance() {
        return instance;
    }

    @Override
    protected ShiftOfferColumns createCache(Cursor c) {return new ShiftOfferColumns(c);}

    @Override
    public synchronized ShiftOfferColumns loadCache(Cursor c) {return (ShiftOfferColumns) super.loadCache(c);}

    @Override
    public EntityTable<ShiftOffer> getRepository() {return table;}
}
