/*
 * Resolves the positions of the offer-specific columns once per cursor, so rows can be read by
 * index instead of by name; the parent resolves the shared shift columns first.
 */
package com.calrirel.android.g.shiftoffer;

import android.database.Cursor;

import com.calrirel.android.model.offer.ShiftColumnIndexes;

public class ShiftOfferColumnIndexes extends ShiftColumnIndexes {
    public final int responseCountIndex;
    public final int employeeLevelOrderIndex;
    public final int employeeLevelNameIndex;
    public final int departmentNameIndex;
    public final int departmentCodeIndex;

    public ShiftOfferColumnIndexes(Cursor cursor) {
        super(cursor);

        // getColumnIndex returns -1 when the cursor lacks the column, for example when a query
        // projects only some columns.
        responseCountIndex = cursor.getColumnIndex(ShiftOfferTable2.responseCountColumn.name);
        employeeLevelOrderIndex = cursor.getColumnIndex(ShiftOfferTable2.employeeLevelOrderColumn.name);
        employeeLevelNameIndex = cursor.getColumnIndex(ShiftOfferTable2.employeeLevelNameColumn.name);
        departmentNameIndex = cursor.getColumnIndex(ShiftOfferTable2.departmentNameColumn.name);
        departmentCodeIndex = cursor.getColumnIndex(ShiftOfferTable2.departmentCodeColumn.name);
    }
}
