/*
 * Roster table that also removes a roster's shift rows whenever the roster row itself is deleted.
 */
package com.calrirel.android.roster3;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.roster2.RosterTable;
import com.calrirel.android.roster2.BusinessUnitTable;

public class RosterDao extends BusinessUnitTable<Roster> {

    public RosterDao(String yyyymmdd) {
        super(yyyymmdd);
    }

    @Override
    public void deleteRow( SQLiteDatabase db, Roster item ) {
        // Shift rows whose roster id equals the roster's selector id are deleted before the roster
        // row.
        RosterShiftTable.getInstance().deleteRows(db, RosterTable.rosterId + "=?", item.getSelectorId() );
        super.deleteRow(db, item);
    }
}
