/*
 * Singleton data access for emp_shift_offer_response, which holds responses to shift offers. It
 * caches ShiftOfferResponseColumns and lists the responses stored for one parent offer.
 */
package com.calrirel.android.data.shiftoffer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.model.offer.OfferTableBase;
import com.calrirel.android.model.offer.ShiftOfferTable;

import java.util.ArrayList;
import java.util.List;

public class ShiftOfferResponseDao extends OfferTableBase<ShiftOfferResponse> {
    private static final ShiftOfferResponseDao instance = new ShiftOfferResponseDao();

    public static final ShiftOfferResponseTable table = new ShiftOfferResponseTable("emp_shift_offer_response");

    private ShiftOfferResponseDao() {super("emp_shift_offer_response");}

    public static ShiftOfferResponseDao getInstance() {
        return instance;
    }

    @Override
    protected ShiftOfferResponseColumns createCache(Cursor c) {
        return new ShiftOfferResponseColumns(c);
    }

    @Override
    public synchronized ShiftOfferResponseColumns loadCache(Cursor c) {
        return (ShiftOfferResponseColumns) super.loadCache(c);
    }

    @Override
    public EntityTable<ShiftOfferResponse> getRepository() {return table;}

    /**
     * Returns the responses whose shift-offer id column equals the parent's selector id, in
     * orderBy order or in no set order when orderBy is null. An offer with no responses gives an
     * empty list, not null.
     */
    List<ShiftOfferResponse> queryResponses(SQLiteDatabase db, ShiftOffer parent, String orderBy) {
        List<ShiftOfferResponse> result = new ArrayList<ShiftOfferResponse>();
        Cursor c = db.query("emp_shift_offer_response", null,
                ShiftOfferTable.shiftOfferIdColumn + "=?", new String[]{parent.getSelectorId()}, null, null, orderBy);
        try {
            if (c.moveToFirst()) {
                // Indexes are resolved once from the first row and reused for every row, because
                // all rows share the cursor's columns.
                ShiftOfferResponseColumns columns = loadCache(c);
                do {
                    result.add(new ShiftOfferResponse(c, columns, parent));
                } while (c.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when building a row throws.
            c.close();
        }
        return result;
    }
}
