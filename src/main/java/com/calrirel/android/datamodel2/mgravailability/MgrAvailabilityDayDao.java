/*
 * Singleton data access object for mgr_availability_day rows, backed by MgrAvailabilityDayTable
 * and linked to MgrAvailabilityTimeRangeTable for each day's time ranges.
 */
package com.calrirel.android.datamodel2.mgravailability;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayColumns;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayDao;
import com.calrirel.android.datamodel.columns.EntityTable;

@SuppressWarnings("unused")
public class MgrAvailabilityDayDao extends AvailabilityDayDao<MgrAvailabilityDay> {

    /**
     * The private constructor makes this the only instance; the save task deletes and writes
     * cached days through it.
     */
    public static final MgrAvailabilityDayDao INSTANCE = new MgrAvailabilityDayDao();

    public static final MgrAvailabilityDayTable dayTable =
            new MgrAvailabilityDayTable("mgr_availability_day");

    private MgrAvailabilityDayDao() {
        super("mgr_availability_day", MgrAvailabilityTimeRangeTable.INSTANCE);
    }

    @Override
    public EntityTable<MgrAvailabilityDay> getRepository() {
        return dayTable;
    }

    @Override
    protected MgrAvailabilityDay readEntity(SQLiteDatabase db, Cursor cursor,
            AvailabilityDayColumns columns) {
        // Each row becomes an MgrAvailabilityDay that reads its time ranges through the manager
        // table.
        return new MgrAvailabilityDay(db, cursor, columns, MgrAvailabilityTimeRangeTable.INSTANCE);
    }
}
