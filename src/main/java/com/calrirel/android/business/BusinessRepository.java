/*
 * Loads and updates rows of the my_businesses table, turning each row into a Business through
 * BusinessCursorIndices. One instance exists, reached through getInstance, pairing the table name
 * with BusinessDao and the static schema.
 */
package com.calrirel.android.business;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.CompositeTable;
import com.calrirel.android.datamodel2.common.CursorColumns;

import java.util.ArrayList;
import java.util.List;

public class BusinessRepository extends CompositeTable<Business, CursorColumns>
{
    /**
     * Initialised before schema in declaration order, so schema is still null while the private
     * constructor runs.
     */
    private static final BusinessRepository instance = new BusinessRepository();

    public static final BusinessSchema schema = new BusinessSchema("my_businesses");

    public static BusinessRepository getInstance() {
        return instance;
    }
    private BusinessRepository() {
        super("my_businesses", BusinessDao.getInstance());
    }
    
    @Override protected BusinessCursorIndices createCache(Cursor cursor) {
        return new BusinessCursorIndices(cursor);
    }

    /**
     * Synchronized override that narrows the shared result to BusinessCursorIndices for callers
     * such as loadBusinesses.
     */
    @Override public synchronized BusinessCursorIndices loadCache(Cursor cursor) {
        return (BusinessCursorIndices) super.loadCache(cursor);
    }
    
    @Override public EntityTable<Business> getRepository() {
        return schema;
    }
    
    /**
     * Reads every row with no filter and attaches the same employer to each Business; an empty
     * table yields an empty list. The cursor is closed in finally even when a constructor throws.
     */
    public List<Business> loadBusinesses(SQLiteDatabase db, EmployeeProfile employer)
    {
        List<Business> businesses = new ArrayList<>();
        Cursor cursor = db.query("my_businesses", null, null, null, null, null, null);
        BusinessCursorIndices cursorIndices = loadCache(cursor);
        try {
            if (cursor.moveToFirst())
                do {
                    businesses.add(new Business(db, cursor, cursorIndices, employer));
                } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return businesses;
    }
    
    /**
     * Writes only the four time-off columns, types as ordinals, for the row whose id equals
     * rules.getSelectorId(); Business objects already in memory keep their old values.
     */
    public static void updateBusinessSettings(TimeOffRules rules)
    {
        ContentValues updateValues = new ContentValues();
        updateValues.put(BusinessSchema.timeOffMinDaysInAdvanceColumn.name, Integer.valueOf(rules.minDaysInAdvance));
        updateValues.put(BusinessSchema.timeOffMinDaysInAdvanceTypeColumn.name, Integer.valueOf(rules.minDaysInAdvanceType.ordinal()));
        updateValues.put(BusinessSchema.timeOffMaxDaysInFutureColumn.name, Integer.valueOf(rules.maxDaysInFuture));
        updateValues.put(BusinessSchema.timeOffMaxDaysInFutureTypeColumn.name, Integer.valueOf(rules.maxDaysInFutureType.ordinal()));
        DatabaseHelper.updateRows("my_businesses", updateValues, IdTable.idColumn + "=?", rules.getSelectorId());
    }
}
