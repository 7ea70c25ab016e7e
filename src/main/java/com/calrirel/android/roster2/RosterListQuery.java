/*
 * Entity table for business-unit rows that hands EntityTable its name and the RosterQuery
 * describing entries of type S.
 */
package com.calrirel.android.roster2;

import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.EntityTable;

public abstract class RosterListQuery<R extends BusinessUnit, S extends RosterEntry>
        extends EntityTable<R, CursorColumns> {

    protected RosterListQuery(String tableName, RosterQuery<S> rosterQuery) {
        super(tableName, rosterQuery);
    }
}
