package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.Column;
import com.calrirel.android.datamodel.columns.LongColumn;

/**
 * Columns recording the status of the server call that fetched a record.
 */
public class StatusColumns {

    /** Were we able to reach the server? */
    public static final LongColumn responseStatus = new LongColumn("response_status");

    /** When we were able to reach the server did we get HTTP 200? */
    public static final LongColumn httpStatus = new LongColumn("http_status");

    /** Did the server return any errors in the body */
    public static final LongColumn appStatus = new LongColumn("app_status");

    /** What is the state of the loader? */
    public static final LongColumn loaderStatus = new LongColumn("loader_status");

    /** Why was the record last updated? */
    public static final LongColumn updateReason = new LongColumn("update_reason");

    /**
     * The order here must match the bind order in bindStatus and the order in placeholders; change
     * all three together.
     */
    private static final Column<?>[] columns = { responseStatus, httpStatus, appStatus, loaderStatus, updateReason };
    /**
     * Five "name=?" pairs for an UPDATE SET clause, filled by bindStatus in the same order.
     */
    public static final String placeholders = responseStatus.name + "=?," + httpStatus.name + "=?," + appStatus.name
            + "=?," + loaderStatus.name + "=?," + updateReason.name + "=?";

    /**
     * Binds the five status values from argIndex on and returns the next free index; argIndex 3
     * binds 3 to 7 and returns 8. Enums are stored by ordinal, so reordering them changes what
     * stored rows mean.
     */
    public static int bindStatus(SQLiteStatement stmt, int argIndex, SyncStatus status) {
        int actualIndex = argIndex;
        stmt.bindLong(actualIndex++, status.status.ordinal());
        stmt.bindLong(actualIndex++, status.httpCode);
        stmt.bindLong(actualIndex++, status.retryCount);
        stmt.bindLong(actualIndex++, status.phase.ordinal());
        stmt.bindLong(actualIndex++, status.trigger.ordinal());
        return actualIndex;
    }

    public static Column<?>[] getColumns() {
        return columns;
    }

}
