/*
 * Resolves, once per cursor, the positions of a business unit's columns in a joined query result,
 * so rows can later be read by index instead of by name. Each result column is named as the table
 * alias, two underscores, then the column name.
 */
package com.calrirel.android.roster2;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.IdTable;

public class BusinessUnitColumns {

    public final int rosterIdIndex;
    public final int businessUnitIdIndex;
    public final int businessUnitNameIndex;
    public final int startDateIndex;
    public final int endDateIndex;
    public final int timeZoneIndex;

    public BusinessUnitColumns(Cursor cursor, String table) {
        // With table "bu", each lookup is "bu__" plus the column's string form.
        // Cursor.getColumnIndex returns -1 for any name absent from the result, and that -1 is
        // stored as is.
        rosterIdIndex = cursor.getColumnIndex(table + "__" + IdTable.idColumn);
        businessUnitIdIndex =
                cursor.getColumnIndex(table + "__" + BusinessUnitTable.businessUnitIdColumn);
        businessUnitNameIndex =
                cursor.getColumnIndex(table + "__" + BusinessUnitTable.businessUnitNameColumn);
        startDateIndex = cursor.getColumnIndex(table + "__" + BusinessUnitTable.startDateColumn);
        endDateIndex = cursor.getColumnIndex(table + "__" + BusinessUnitTable.endDateColumn);
        cursor.getColumnIndex(table + "__" + BusinessUnitTable.startDateLocalColumn);
        timeZoneIndex = cursor.getColumnIndex(table + "__" + BusinessUnitTable.timeZoneColumn);
    }

}
