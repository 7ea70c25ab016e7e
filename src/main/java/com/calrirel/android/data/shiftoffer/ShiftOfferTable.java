/*
 * Schema and row binding for emp_shift_offer, adding business unit name, offered flag and response
 * status columns to ShiftTable. Deleting an offer also removes its response rows first.
 */
package com.calrirel.android.data.shiftoffer;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

import com.calrirel.android.model.offer.ShiftTable;

public class ShiftOfferTable extends ShiftTable<ShiftOffer> {
    public static final PrefixedTextColumn businessUnitNameColumn = new PrefixedTextColumn("business_unit_name");
    public static final IntegerColumn isOfferedColumn = new IntegerColumn("is_offered");
    public static final LongColumn myResponseStatusColumn = new LongColumn("my_response_status");

    public ShiftOfferTable(String name) {
        super(name);

        addColumns(businessUnitNameColumn, isOfferedColumn, myResponseStatusColumn);
    }

    @Override
    public int bindValues(SQLiteStatement stmt, ShiftOffer item) {
        // Returns the next free bind index after this table's columns
        int n = super.bindValues(stmt, item);
        // Example: if the base columns return n = 10, the name binds at 10, the flag at 11 and the
        // status ordinal at 12, and 13 is returned. businessUnitName and myStatus must be
        // non-null, because bindString rejects null and myStatus.ordinal() would throw.
        stmt.bindString(n, item.businessUnitName);
        bindBoolean(stmt, n + 1, item.isOffered);
        stmt.bindLong(n + 2, item.myStatus.ordinal());
        return n + 3;
    }

    @Override
    public void deleteRow(SQLiteDatabase db, ShiftOffer parent) {
        // Response rows go first so none is left pointing at an offer row that no longer exists.
        ShiftOfferResponseDao.getInstance().deleteWhere(com.calrirel.android.model.offer.ShiftOfferTable.shiftOfferIdColumn + "=?", parent.entityId);
        super.deleteRow(db, parent);
    }
}
