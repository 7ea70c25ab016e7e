/*
 * Cursor wrapper for roster rows that adds nothing to BusinessUnitCursor.
 */
package com.calrirel.android.roster3;

import android.database.Cursor;

import com.calrirel.android.roster2.BusinessUnitCursor;

public class RosterCursor extends BusinessUnitCursor {
    public RosterCursor( Cursor cursor ) {
        super(cursor);
    }
}
