/*
 * Cache record holding the start and end dates of the shifts last fetched for one selector,
 * persisted through the record's first two string extras.
 */
package com.calrirel.android.roster;

import android.database.Cursor;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.datamodel2.common.CachedRecord;
import com.calrirel.android.datamodel2.common.CachedRecordColumns;

import java.util.Date;

/**
 * Identifies the date range of shifts contained in a business unit
 */
public class RosterDateRange extends CachedRecord {
    public Date startDate;
    public Date endDate;

    public RosterDateRange(String selector) {
        super(selector, true, false);
    }

    public RosterDateRange(Cursor cursor, CachedRecordColumns columns) {
        super(cursor, columns);
        // Passing a default of null means missing or unparseable text reads back as no range,
        // which needsReload reports as needing a reload.
        startDate = DateUtils.parseDateOrDefaultLocal(cursor.getString(columns.stringExtra1Index), null);
        endDate = DateUtils.parseDateOrDefaultLocal(cursor.getString(columns.stringExtra2Index), null);
    }

    /**
     * Writes the start as the same date-time text that the cursor constructor parses back; a null
     * date stays null.
     */
    @Override
    public String getStringExtra1() {
        Date date = this.startDate;
        return date != null ? DateUtils.formatDateTimeValue(date) : null;
    }

    @Override
    public String getStringExtra2() {
        Date date = this.endDate;
        return date != null ? DateUtils.formatDateTimeValue(date) : null;
    }

    @Override
    public void reset(boolean dirty, boolean isToday) {
        super.reset(dirty, isToday);
        // Clearing both dates makes needsReload ask for a reload until the next successful update
        // stores a new range.
        startDate = null;
        endDate = null;
    }
}
