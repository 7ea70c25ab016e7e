/*
 * Defines a per-id table that stores a refresh timer, adding last-refresh and back-off columns and
 * binding a timer's values after the inherited id columns.
 */
package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.LongColumn;

public class RefreshTable extends IdTable<RefreshTimer> {
  public static final LongColumn lastRefresh = new LongColumn("last_refresh");
  public static final LongColumn backOff = new LongColumn("back_off");

  public RefreshTable(String name) {
    super(name);
    addColumns(lastRefresh, backOff);
  }

  @Override public int bindValues(SQLiteStatement statement, RefreshTimer timer) {
    // The parent binds its columns first and returns the next free index. The two longs then
    // follow in the order the columns were added, so lastRunMillis fills last_refresh and
    // nextRunMillis fills back_off.
    int bindIndex = super.bindValues(statement, timer);
    statement.bindLong(bindIndex++, timer.lastRunMillis);
    statement.bindLong(bindIndex++, timer.nextRunMillis);
    return bindIndex;
  }
}
