/*
 * Data access singleton for the emp_availability_day table, reading days with their time ranges
 * through EmpAvailabilityTimeRangeTable and keeping an index on the business unit id column. The
 * schema comes from RELATION, and the index is created and dropped together with the table.
 */
package com.calrirel.android.datamodel2.empavailability;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayColumns;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayDao;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayTable;

/**
 * Table of employee availability days, indexed by business unit.
 */
public class EmpAvailabilityDayTable extends AvailabilityDayDao<EmpAvailabilityDay> {

    public static final EmpAvailabilityDayTable INSTANCE = new EmpAvailabilityDayTable();
    private static final EmpAvailabilityDayRelation RELATION = new EmpAvailabilityDayRelation("emp_availability_day");
    private static final String INDEX_NAME = "emp_availability_day_" + AvailabilityDayTable.businessUnitIdColumn + "_index";

    private EmpAvailabilityDayTable() {
        super("emp_availability_day", EmpAvailabilityTimeRangeTable.INSTANCE);
    }

    @Override
    protected EmpAvailabilityDay readEntity(SQLiteDatabase db, Cursor cursor, AvailabilityDayColumns cursorColumns) {
        // Every day is built with the time range singleton, the same one passed to the superclass
        // constructor.
        return new EmpAvailabilityDay(db, cursor, cursorColumns, EmpAvailabilityTimeRangeTable.INSTANCE);
    }

    @Override
    public EntityTable<EmpAvailabilityDay> getRepository() {
        return RELATION;
    }

    @Override
    protected void createTable(SQLiteDatabase sqLiteDatabase) {
        super.createTable(sqLiteDatabase);
        // Runs after the superclass has created the table, because the index needs the table to
        // exist; IF NOT EXISTS keeps a repeated call harmless.
        sqLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS " + INDEX_NAME + " ON emp_availability_day(" + AvailabilityDayTable.businessUnitIdColumn + ")");
    }

    @Override
    protected void dropTableIfExists(SQLiteDatabase sqLiteDatabase) {
        // The index is dropped before the table, the reverse of the order in createTable.
        sqLiteDatabase.execSQL("DROP INDEX IF EXISTS " + INDEX_NAME);
        super.dropTableIfExists(sqLiteDatabase);
    }

}
