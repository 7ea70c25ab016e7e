/*
 * Data access singleton for emp_availability_time_range, using EmpAvailabilityTimeRangeRelation as
 * its schema and keeping an index on the availability day id column, the column the day queries
 * join on.
 */
package com.calrirel.android.datamodel2.empavailability;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRange;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeDao;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeTable;

/**
 * Table of availability time ranges, indexed by availability day id.
 */
public class EmpAvailabilityTimeRangeTable extends AvailabilityTimeRangeDao {

    private static final String INDEX_NAME = "emp_availability_time_range_" + AvailabilityTimeRangeTable.availabilityDayIdColumn + "_index";
    /**
     * The same instance is handed to the day table and to each EmpAvailabilityDay, which write
     * their ranges through it.
     */
    public static final EmpAvailabilityTimeRangeTable INSTANCE = new EmpAvailabilityTimeRangeTable();
    private static final EmpAvailabilityTimeRangeRelation RELATION = new EmpAvailabilityTimeRangeRelation("emp_availability_time_range");

    private EmpAvailabilityTimeRangeTable() {
        super("emp_availability_time_range");
    }

    @Override
    public EntityTable<AvailabilityTimeRange> getRepository() {
        return RELATION;
    }

    @Override
    protected void createTable(SQLiteDatabase sqLiteDatabase) {
        super.createTable(sqLiteDatabase);
        // Created once the table exists; IF NOT EXISTS keeps a repeated call from failing.
        sqLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS " + INDEX_NAME + " ON emp_availability_time_range(" + AvailabilityTimeRangeTable.availabilityDayIdColumn + ")");
    }

    @Override
    protected void dropTableIfExists(SQLiteDatabase sqLiteDatabase) {
        // The index goes first, then the superclass drops the table.
        sqLiteDatabase.execSQL("DROP INDEX IF EXISTS " + INDEX_NAME);
        super.dropTableIfExists(sqLiteDatabase);
    }

}
