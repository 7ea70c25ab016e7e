/*
 * Singleton row factory for the business_unit_job table that turns cursor rows into
 * BusinessUnitJob objects and lists the openings of one business unit in a given order.
 * createCache builds the BusinessUnitJobCursor that createRow casts its columns to.
 */
package com.calrirel.android.datamodel2.businessunitdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.EntityTable;

import java.util.List;

public final class BusinessUnitJobDao
    extends EntityTable
    implements CachedTable.RowFactory
{
    /**
     * INSTANCE is created before the static block sets TABLE, so the constructor must not use
     * TABLE.
     */
    public static final BusinessUnitJobDao INSTANCE = new BusinessUnitJobDao();

    private static final BusinessUnitJobTable TABLE;

    static
    {
        TABLE = new BusinessUnitJobTable("business_unit_job");
    }

    @Override
    public com.calrirel.android.datamodel.columns.EntityTable<BusinessUnitJob> getRepository()
    {
        return TABLE;
    }

    public BusinessUnitJob createJob(
        final SQLiteDatabase db,
        final Cursor cursor,
        final BusinessUnitJobCursor columns)
    {
        return new BusinessUnitJob(cursor, columns);
    }

    @Override
    protected BusinessUnitJobCursor createCache(final Cursor cursor)
    {
        return new BusinessUnitJobCursor(cursor);
    }

    @Override
    public Entity createRow(
        final SQLiteDatabase db,
        final Cursor cursor,
        final CursorColumns columns)
    {
        return createJob(db, cursor, (BusinessUnitJobCursor) columns);
    }

    public List<BusinessUnitJob> queryJobs(
        final SQLiteDatabase db,
        final String sortColumn,
        final String businessUnitId)
    {
        // BusinessUnitData passes the job title column with COLLATE NOCASE ASC as the sort text.
        return listByParentOrdered(db, this, sortColumn, businessUnitId);
    }

    private BusinessUnitJobDao()
    {
        super("business_unit_job");
    }
}
