/*
 * Resolves, once per cursor, the positions of nine filter-table columns so row constructors can
 * read each row by index instead of looking names up again; FilterTable.createCache builds one,
 * and the base class gets the same cursor.
 */
package com.calrirel.android.datamodel2.managerjobapplicationfilters;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class FilterCursor extends CursorColumns {

    public final int userIdIndex;
    public final int idIndex;
    public final int rankIndex;
    public final int nameIndex;
    public final int typeIndex;
    public final int flagIndex;
    public final int positionIndex;
    public final int extraIndex;
    public final int versionIndex;

    public FilterCursor(Cursor cursor) {
        super(cursor);
        // Each index comes from the column named on its own line: userIdIndex from the business
        // unit id column, idIndex from the name column, nameIndex from the any-jobs column, down
        // to versionIndex from the color code column; Cursor.getColumnIndex gives -1 for a column
        // the cursor lacks.
        userIdIndex = cursor.getColumnIndex(ManagerJobApplicationFilterTable.businessUnitIdColumn.name);
        idIndex = cursor.getColumnIndex(ManagerJobApplicationFilterTable.nameColumn.name);
        rankIndex = cursor.getColumnIndex(ManagerJobApplicationFilterTable.rankColumn.name);
        nameIndex = cursor.getColumnIndex(ManagerJobApplicationFilterTable.anyJobsColumn.name);
        typeIndex = cursor.getColumnIndex(ManagerJobApplicationFilterTable.availabilityTypeColumn.name);
        flagIndex = cursor.getColumnIndex(ManagerJobApplicationFilterTable.taxCreditStatusMaskColumn.name);
        positionIndex = cursor.getColumnIndex(ManagerJobApplicationFilterTable.attitudeScoreColumn.name);
        extraIndex = cursor.getColumnIndex(ManagerJobApplicationFilterTable.jobFitScoreColumn.name);
        versionIndex = cursor.getColumnIndex(ManagerJobApplicationFilterTable.colorCodeColumn.name);
    }
}
