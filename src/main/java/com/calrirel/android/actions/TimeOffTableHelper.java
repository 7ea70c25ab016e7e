/*
 * Singleton that links the time off entity to its table. It builds the TimeOffColumns index cache
 * for a cursor, hands the cache out typed through loadCache, and exposes the TimeOffTable
 * definition named emp_time_off.
 */
package com.calrirel.android.actions;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.EntityTable;

public class TimeOffTableHelper extends EntityTable<TimeOff, CursorColumns>  {
    
    private final static TimeOffTableHelper instance = new TimeOffTableHelper();

    public final static TimeOffTable TABLE = new TimeOffTable("emp_time_off");
    
    private TimeOffTableHelper() {
        super("emp_time_off");
    }

    public static TimeOffTableHelper getInstance() {
        return instance;
    };

    @Override
    protected TimeOffColumns createCache(Cursor cursor) {
        return new TimeOffColumns(cursor);
    }

    /**
     * The cast holds because createCache always builds TimeOffColumns.
     */
    @Override
    public synchronized TimeOffColumns loadCache(Cursor cursor) {
        return (TimeOffColumns) super.loadCache(cursor);
    }

    @Override
    public com.calrirel.android.datamodel.columns.EntityTable<TimeOff> getRepository() {
        // Returns the shared TABLE rather than a new table on each call.
        return TABLE;
    }

    
}
