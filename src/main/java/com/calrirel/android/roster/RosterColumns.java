/*
 * Business unit column lookup fixed to the mgr_roster table, used when reading joined roster and
 * shift rows.
 */
package com.calrirel.android.roster;

import android.database.Cursor;

import com.calrirel.android.roster2.BusinessUnitColumns;

/**
 * Simple extension to BusinessUnitColumns
 */
public class RosterColumns extends BusinessUnitColumns {
    public RosterColumns(Cursor cursor) {
        super(cursor, "mgr_roster");
    }
}
