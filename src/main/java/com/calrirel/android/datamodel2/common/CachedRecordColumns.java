/*
 * Resolves, once per cursor, the position of each cached-record column by its name in
 * CachedRecordTable, so rows can be read by a fixed index instead of by a name lookup per row.
 * CachedRecord's cursor constructor reads its status, flags, codes, selection id and fill time
 * through these fields.
 */
package com.calrirel.android.datamodel2.common;

import android.database.Cursor;

public class CachedRecordColumns extends CursorColumns {
  public final int statusIndex;
  public final int hasDataIndex;
  public final int loadInProgressIndex;
  public final int serverStatusIndex;
  public final int httpStatusIndex;
  public final int appStatusIndex;
  public final int selectionIdIndex;
  public final int lastUpdateTimeIndex;
  public final int dirtyIndex;
  public final int isManagerDashboardIndex;
  public final int isEmployeeDashboardIndex;
  public final int stringExtra1Index;
  public final int stringExtra2Index;
  public final int stringExtra3Index;
  public final int stringExtra4Index;

  /**
   * The base constructor resolves the id column first. Cursor.getColumnIndex yields -1 for a name
   * the query did not return, so a cursor built without one of these columns leaves that index at
   * -1.
   */
  public CachedRecordColumns(Cursor cursor) {
    super(cursor);
    statusIndex = cursor.getColumnIndex(CachedRecordTable.statusColumn.name);
    hasDataIndex = cursor.getColumnIndex(CachedRecordTable.hasDataColumn.name);
    loadInProgressIndex = cursor.getColumnIndex(CachedRecordTable.loadInProgressColumn.name);
    serverStatusIndex = cursor.getColumnIndex(CachedRecordTable.serverStatusColumn.name);
    httpStatusIndex = cursor.getColumnIndex(CachedRecordTable.httpStatusColumn.name);
    appStatusIndex = cursor.getColumnIndex(CachedRecordTable.appStatusColumn.name);
    selectionIdIndex = cursor.getColumnIndex(CachedRecordTable.selectionIdColumn.name);
    lastUpdateTimeIndex = cursor.getColumnIndex(CachedRecordTable.lastUpdateTimeColumn.name);
    dirtyIndex = cursor.getColumnIndex(CachedRecordTable.dirtyColumn.name);
    isManagerDashboardIndex = cursor.getColumnIndex(CachedRecordTable.isManagerDashboardColumn.name);
    isEmployeeDashboardIndex = cursor.getColumnIndex(CachedRecordTable.isEmployeeDashboardColumn.name);

    // The four generic string extra columns are resolved the same way.
    stringExtra1Index = cursor.getColumnIndex(CachedRecordTable.stringExtra1Column.name);
    stringExtra2Index = cursor.getColumnIndex(CachedRecordTable.stringExtra2Column.name);
    stringExtra3Index = cursor.getColumnIndex(CachedRecordTable.stringExtra3Column.name);
    stringExtra4Index = cursor.getColumnIndex(CachedRecordTable.stringExtra4Column.name);

  }
}
