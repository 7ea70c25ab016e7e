package com.calrirel.android.roster;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.roster2.BusinessUnitTable;
import com.calrirel.android.datamodel.roster2.RosterEntryTable;

public class RosterTable extends BusinessUnitTable<Roster> {
    public RosterTable(String tableName) {
        super(tableName);
    }

    @Override
    protected void deleteExisting(SQLiteDatabase db, Roster roster) {
        RosterShiftStore.getInstance().deleteRows(db, RosterEntryTable.rosterId + "=?", roster.getSelectorId());
        super.deleteExisting(db, roster);
    }
}
