/*
 * Lets callers read a cache's last refresh time and refresh timer state from a database.
 */
package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public interface CacheStore {
  Date getLastRefresh(SQLiteDatabase db);
  RefreshTimer getRefreshState(SQLiteDatabase db);
}
