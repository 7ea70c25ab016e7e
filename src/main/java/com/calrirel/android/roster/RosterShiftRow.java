/*
 * Display row for one shift, adding scheduled minutes and the overtime and ACA limits to the base
 * roster item and its roster summary.
 */
package com.calrirel.android.roster;

import android.database.Cursor;

import com.calrirel.android.roster2.BusinessUnitSummary;
import com.calrirel.android.roster2.RosterItem;

/**
 * Summarizes the information needed to display roster rows.
 */
public class RosterShiftRow extends RosterItem {
    public final int scheduledMinutes;
    public final int overtimeLimit;
    public final int acaLimit;

    public RosterShiftRow(Cursor cursor, RosterShiftRowColumns columns,
                                BusinessUnitSummary unit) {
        super(cursor, columns, unit);

        scheduledMinutes = cursor.getInt(columns.scheduledMinutesIndex);
        int specifiedLimit = cursor.getInt(columns.overtimeLimitIndex);
        // A stored limit of 0 is treated as unbounded and becomes Integer.MAX_VALUE, so scheduled
        // minutes never exceed it; a value of 2400 stays 2400.
        overtimeLimit = specifiedLimit == 0 ? Integer.MAX_VALUE : specifiedLimit;
        specifiedLimit  = cursor.getInt(columns.acaLimitIndex);
        acaLimit = specifiedLimit == 0 ? Integer.MAX_VALUE : specifiedLimit;
    }
}
