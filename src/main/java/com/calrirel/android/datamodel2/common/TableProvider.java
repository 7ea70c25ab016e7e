package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteDatabase;

/**
 * Gives the BackoffTimer for an already open database.
 */
public interface TableProvider
{
    BackoffTimer getTable(SQLiteDatabase db);
}
