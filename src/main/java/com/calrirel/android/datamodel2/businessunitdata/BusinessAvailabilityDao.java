/*
 * Singleton row factory that reads BusinessAvailability rows from the business_availability table
 * and lists the slots of one business unit. createCache builds the column-index map for a cursor,
 * and createRow turns a row into a slot using that map.
 */
package com.calrirel.android.datamodel2.businessunitdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.EntityTable;

import java.util.List;

public final class BusinessAvailabilityDao
    extends EntityTable
    implements CachedTable.RowFactory
{
    /**
     * INSTANCE is built before the static block assigns TABLE, so the constructor must not read
     * TABLE.
     */
    public static final BusinessAvailabilityDao INSTANCE = new BusinessAvailabilityDao();

    private static final BusinessAvailabilityTable TABLE;

    static
    {
        TABLE = new BusinessAvailabilityTable("business_availability");
    }

    @Override
    public com.calrirel.android.datamodel.columns.EntityTable<BusinessAvailability> getRepository()
    {
        return TABLE;
    }

    public BusinessAvailability createAvailability(
        final SQLiteDatabase db,
        final Cursor cursor,
        final BusinessAvailabilityCursor columns)
    {
        return new BusinessAvailability(cursor, columns);
    }

    @Override
    protected BusinessAvailabilityCursor createCache(final Cursor cursor)
    {
        return new BusinessAvailabilityCursor(cursor);
    }

    @Override
    public Entity createRow(
        final SQLiteDatabase db,
        final Cursor cursor,
        final CursorColumns columns)
    {
        // The cast holds when columns is the BusinessAvailabilityCursor made by createCache.
        return createAvailability(db, cursor, (BusinessAvailabilityCursor) columns);
    }

    public List<BusinessAvailability> queryAvailabilities(
        final SQLiteDatabase db,
        final String sortColumn,
        final String businessUnitId)
    {
        // sortColumn is ORDER BY text; BusinessUnitData passes the time-slot name column followed
        // by COLLATE NOCASE ASC.
        return listByParentOrdered(db, this, sortColumn, businessUnitId);
    }

    private BusinessAvailabilityDao()
    {
        super("business_availability");
    }
}
