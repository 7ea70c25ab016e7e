/*
 * Column resolver for business-unit rows read through a plain or prefixed cursor. The one-argument
 * constructor passes an empty prefix, so names are looked up unprefixed. The base class gets the
 * cursor and prefix first, then each business-unit column is looked up as prefix plus column name.
 */
package com.calrirel.android.roster2;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class BusinessUnitCursor extends CursorColumns {

    public BusinessUnitCursor(Cursor cursor) {
        this(cursor, "");
    }

    public BusinessUnitCursor(Cursor cursor, String prefix) {
        super(cursor, prefix);
        cursor.getColumnIndex(prefix + BusinessUnitTable.businessUnitIdColumn);
        cursor.getColumnIndex(prefix + BusinessUnitTable.businessUnitNameColumn);
        cursor.getColumnIndex(prefix + BusinessUnitTable.startDateColumn);
        cursor.getColumnIndex(prefix + BusinessUnitTable.endDateColumn);
        cursor.getColumnIndex(prefix + BusinessUnitTable.timeZoneColumn);
    }
}
