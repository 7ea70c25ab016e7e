/*
 * Loads the business units that belong to one account from my_business_units, building one
 * Business2 per row. A single private instance serves as a composite table with the job-position
 * and availability-day tables as children. BusinessTable is returned as its repository for column
 * definitions and value binding.
 */
package com.calrirel.android.business;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.datamodel2.common.CompositeTable;
import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityDayTable;

import java.util.ArrayList;
import java.util.List;

public final class BusinessDao extends CompositeTable<Business2, CursorColumns>
{
    /**
     * Static schema for the same table name that the constructor passes to the base class.
     */
    public static final BusinessTable columns = new BusinessTable(
            "my_business_units");

    private static final BusinessDao INSTANCE = new BusinessDao();

    private BusinessDao()
    {
        // Registers the two child tables whose rows Business2 reads in its cursor constructor and
        // writes in writeChildRows.
        super("my_business_units", JobPositionDao.INSTANCE, EmpAvailabilityDayTable.INSTANCE);
    }

    public static BusinessDao getInstance()
    {
        return INSTANCE;
    }

    @Override
    protected BusinessColumns createCache(Cursor cursor)
    {
        return new BusinessColumns(cursor);
    }

    /**
     * Selects all columns where my_business_id equals the account's selector id; an account with
     * no units gives an empty list. Column indexes are resolved once before the loop and shared by
     * every row. While this cursor is open, each Business2 runs its own child queries on db.
     */
    public List<Business2> findBusinesses(SQLiteDatabase db,
            Business account)
    {
        List<Business2> results = new ArrayList<Business2>();
        Cursor cursor = db.query("my_business_units", null,
                BusinessTable.myBusinessIdColumn + "=?",
                new String[] { account.getSelectorId() }, null, null, null);
        BusinessColumns cols = loadCache(cursor);
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    results.add(new Business2(db, cursor, account, cols));
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            // Closed in finally so the cursor is released even when a Business2 constructor throws
            // midway.
            cursor.close();
        }
        return results;
    }

    @Override
    public synchronized BusinessColumns loadCache(Cursor cursor)
    {
        return (BusinessColumns)super.loadCache(cursor);
    }
    
    @Override
    public EntityTable<Business2> getRepository()
    {
        return columns;
    }

}
