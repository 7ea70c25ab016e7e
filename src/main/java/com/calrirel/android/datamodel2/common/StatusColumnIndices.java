/*
 * Looks up, once per cursor, the positions of the five status columns so rows can be read by
 * index; Cursor.getColumnIndex gives -1 for any column the query did not select.
 */
package com.calrirel.android.datamodel2.common;

import android.database.Cursor;

public class StatusColumnIndices {
    public final int responseStatusIndex;
    public final int httpStatusIndex;
    public final int appStatusIndex;
    public final int loaderStatusIndex;
    public final int updateReasonIndex;

    public StatusColumnIndices(Cursor cursor) {
        responseStatusIndex = cursor.getColumnIndex(StatusColumns.responseStatus.name);
        httpStatusIndex = cursor.getColumnIndex(StatusColumns.httpStatus.name);
        appStatusIndex = cursor.getColumnIndex(StatusColumns.appStatus.name);
        loaderStatusIndex = cursor.getColumnIndex(StatusColumns.loaderStatus.name);
        updateReasonIndex = cursor.getColumnIndex(StatusColumns.updateReason.name);
    }
}
