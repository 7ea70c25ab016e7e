package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteDatabase;

public interface DbCreatable {
    /**
     * Entity's default implementation writes nothing.
     */
    void writeChildRows(SQLiteDatabase db);
}
