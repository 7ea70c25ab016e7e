/*
 * Resolves column positions for availability entry rows once per cursor, adding the availability
 * id column to the superclass's day-of-week columns; getColumnIndex returns -1 if the cursor lacks
 * that column.
 */
package com.calrirel.android.datamodel2.managerjobapplicationfilters;

import android.database.Cursor;

import com.calrirel.android.datamodel2.managerjobapplications.DaysOfWeekColumns;

public class ManagerJobApplicationFilterAvailabilityCursor extends
        DaysOfWeekColumns {

    public final int availabilityIdIndex;

    public ManagerJobApplicationFilterAvailabilityCursor(Cursor c) {
        super(c);
        availabilityIdIndex = c
                .getColumnIndex(ManagerJobApplicationFilterAvailabilityTable.availabilityIdColumn.name);
    }
}
