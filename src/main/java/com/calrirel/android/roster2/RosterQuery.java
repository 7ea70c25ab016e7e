/*
 * Entity table for roster entries of type T, configured only by its table name.
 */
package com.calrirel.android.roster2;

import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.EntityTable;

public abstract class RosterQuery<T extends RosterEntry> extends EntityTable<T, CursorColumns> {

    protected RosterQuery(String tableName) {
        super(tableName);
    }
}
