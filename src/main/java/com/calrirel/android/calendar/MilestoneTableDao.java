/*
 * Single shared access point for the mgr_milestone table. It pairs the CachedTable base with a
 * MilestoneTable of the same name. Both instance and table are static and are created when the
 * class loads.
 */
package com.calrirel.android.calendar;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.CursorColumns;

public class MilestoneTableDao extends CachedTable<MilestoneRecord, CursorColumns> {

    public static final MilestoneTableDao instance = new MilestoneTableDao();

    public static final MilestoneTable table = new MilestoneTable("mgr_milestone");

    private MilestoneTableDao() {
        super("mgr_milestone");
    }

    @Override
    public MilestoneTable getRepository() { return table; }

    @Override
    protected MilestoneColumnIndexes createCache(Cursor cursor) {
        return null;
    }

}
