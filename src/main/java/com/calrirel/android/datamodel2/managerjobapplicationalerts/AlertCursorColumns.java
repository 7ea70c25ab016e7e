/*
 * Looks up, once per cursor, the positions of the alert table's business-unit id and any-jobs
 * columns on top of the base entity columns, so each row can be read by index.
 */
package com.calrirel.android.datamodel2.managerjobapplicationalerts;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class AlertCursorColumns extends CursorColumns {

    public final int businessUnitIdIndex;
    public final int anyJobsIndex;

    public AlertCursorColumns(Cursor cursor) {
        super(cursor);
        businessUnitIdIndex = cursor.getColumnIndex(ManagerJobApplicationAlertTable.businessUnitIdColumn.name);
        anyJobsIndex = cursor.getColumnIndex(ManagerJobApplicationAlertTable.anyJobsColumn.name);
    }
}
