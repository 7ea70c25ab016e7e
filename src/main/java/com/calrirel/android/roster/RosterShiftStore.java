/*
 * Single query store for mgr_roster_shift rows. It pairs RosterShiftTable for persistence with
 * RosterShiftColumns as its cursor column cache. Roster calls it to upsert a roster's shifts, and
 * RosterTable calls it to delete them.
 */
package com.calrirel.android.roster;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.roster2.RosterQuery;

/**
 * Provides access to roster shift information.
 */
public class RosterShiftStore extends RosterQuery<RosterShift> {
    /**
     * Singleton
     */
    private static final RosterShiftStore instance = new RosterShiftStore();

    /**
     * Singleton that handles persistence of RosterShift objects
     */
    public static final RosterShiftTable shiftTable = new RosterShiftTable("mgr_roster_shift");

    public static RosterShiftStore getInstance() {
        return instance;
    }

    private RosterShiftStore() {
        super("mgr_roster_shift");
    }

    @Override
    protected RosterShiftColumns createCache(Cursor c) {
        return new RosterShiftColumns(c);
    }

    @Override
    public synchronized RosterShiftColumns loadCache(Cursor c) {
        return (RosterShiftColumns)super.loadCache(c);
    }

    @Override
    public EntityTable<RosterShift> getRepository() {
        return shiftTable;
    }
}
