/*
 * Roster table whose row deletion removes the roster's shifts by rosterId before removing the
 * roster row itself.
 */
package com.calrirel.android.roster;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.roster2.BusinessUnitTable;

public class RosterTable extends BusinessUnitTable<Roster> {
    public RosterTable(String tableName) {
        super(tableName);
    }

    @Override
    public void deleteRow(SQLiteDatabase db, Roster roster) {
        // Shifts are deleted first so no shift row is left referring to a roster that is gone.
        RosterShiftStore.getInstance().deleteRows(db, com.calrirel.android.roster2.RosterTable.rosterId + "=?", roster.getSelectorId());
        super.deleteRow(db, roster);
    }
}
