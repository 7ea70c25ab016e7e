/*
 * Provides a single shared table object for my_job_positions. It loads the job positions of one
 * business unit, building a JobPosition per row, and exposes JobPositionTable as its repository
 * for column definitions and value binding.
 */
package com.calrirel.android.business;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.datamodel2.common.CompositeTable;
import com.calrirel.android.datamodel2.common.CursorColumns;

import java.util.ArrayList;
import java.util.List;

public class JobPositionDao extends CompositeTable<JobPosition, CursorColumns>
{

    public static final JobPositionDao INSTANCE = new JobPositionDao();
    
    public static final JobPositionTable columns = new JobPositionTable("my_job_positions");
    
    private JobPositionDao()
    {
        super("my_job_positions");
    }

    @Override
    protected JobPositionColumns createCache(Cursor cursor)
    {
        return new JobPositionColumns(cursor);
    }
    
    @Override
    public synchronized JobPositionColumns loadCache(Cursor cursor)
    {
        return (JobPositionColumns)super.loadCache(cursor);
    }

    /**
     * Selects rows whose my_business_unit_id equals the business's selector id, giving each
     * JobPosition the passed business as its parent; no rows gives an empty list. Business2 calls
     * this from its constructor, so the business passed in has not finished construction.
     */
    public List<JobPosition> findJobPositions(SQLiteDatabase db, Business2 business)
    {
        List<JobPosition> results = new ArrayList<JobPosition>();
        Cursor cursor = db.query("my_job_positions", null, JobPositionTable.businessIdColumn + "=?", new String[] { business.getSelectorId() }, null, null, null);
        JobPositionColumns cols = loadCache(cursor);
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    results.add(new JobPosition(cursor, business, cols));
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            // Closed in finally so the cursor is released even when a JobPosition constructor
            // throws.
            cursor.close();
        }
        return results;
    }

    @Override
    public EntityTable<JobPosition> getRepository()
    {
        return columns;
    }

}
