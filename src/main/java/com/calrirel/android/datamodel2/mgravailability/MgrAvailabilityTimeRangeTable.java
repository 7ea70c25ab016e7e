package com.calrirel.android.datamodel2.mgravailability;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRange;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeDao;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeTable;
import com.calrirel.android.datamodel.columns.EntityTable;

public class MgrAvailabilityTimeRangeTable extends AvailabilityTimeRangeDao {

    /**
     * Gives "mgr_availability_time_range_<day id column>_index"; createTable and createTables must
     * use this same name.
     */
    private static final String indexName = "mgr_availability_time_range_" +
            AvailabilityTimeRangeTable.availabilityDayIdColumn + "_index";

    /**
     * The single shared instance, also used by MgrAvailabilityDayDao and MgrAvailabilityDay.
     */
    public static final MgrAvailabilityTimeRangeTable INSTANCE = new MgrAvailabilityTimeRangeTable();

    private static final MgrAvailabilityDayRelation dayRelation =
            new MgrAvailabilityDayRelation("mgr_availability_time_range");

    private MgrAvailabilityTimeRangeTable() {
        super("mgr_availability_time_range");
    }

    @Override
    public EntityTable<AvailabilityTimeRange> getRepository() {
        return dayRelation;
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        // The table must exist before the index is built on it. IF NOT EXISTS makes a repeat call
        // harmless.
        super.createTable(db);
        // Index the day id column used to look up a day's time ranges.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + indexName + " ON mgr_availability_time_range(" +
                AvailabilityTimeRangeTable.availabilityDayIdColumn + ")");
    }

    @Override
    public void createTables(SQLiteDatabase db) {
        // The index is dropped before the table is created.
        db.execSQL("DROP INDEX IF EXISTS " + indexName);
        super.createTables(db);
    }
}
