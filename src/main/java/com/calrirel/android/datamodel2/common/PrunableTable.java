/*
 * Contract for tables pruned on a timer: a request key, the refresh timer, and the prune step.
 */
package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteDatabase;

public interface PrunableTable
{
    String getRequestKey();

    RefreshTimer getRefreshTimer(SQLiteDatabase db);
    
    int prune(SQLiteDatabase db, RefreshTrigger trigger);
}
