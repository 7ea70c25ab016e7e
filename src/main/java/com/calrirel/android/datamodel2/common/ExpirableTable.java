/*
 * Contract for tables whose rows expire: a prune-date query, an expiry timer, and the expire step.
 */
package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteDatabase;

public interface ExpirableTable
{
    String getPruneDateQuery();

    RefreshTimer getExpireTimer(SQLiteDatabase db);
    
    int expire(SQLiteDatabase db, RefreshTrigger trigger);
}
