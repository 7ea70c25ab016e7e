/*
 * Single store for mgr_roster rows, linked at construction to the shift store as its child query.
 * RosterTable handles persistence and BusinessUnitCursor caches the column positions.
 */
package com.calrirel.android.roster;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.roster2.BusinessUnitCursor;
import com.calrirel.android.roster2.RosterListQuery;

public class RosterStore extends RosterListQuery<Roster, RosterShift>  {

    /**
     * Singleton
     */
    private static final RosterStore instance = new RosterStore();

    /**
     * Singleton that handles persistence of Roster objects
     */
    public static final RosterTable rosterTable = new RosterTable("mgr_roster");

    public static RosterStore getInstance() {
        return instance;
    }

    private RosterStore() {
        // RosterShiftStore builds its instance in its own static initializer, so the instance
        // already exists when it is passed here.
        super("mgr_roster", RosterShiftStore.getInstance());
    }

    @Override
    protected BusinessUnitCursor createCache(Cursor c) {
        return new BusinessUnitCursor(c);
    }

    @Override
    public synchronized BusinessUnitCursor loadCache(Cursor c) {
        return (BusinessUnitCursor)super.loadCache(c);
    }

    @Override
    public EntityTable<Roster> getRepository() {
        return rosterTable;
    }
}
