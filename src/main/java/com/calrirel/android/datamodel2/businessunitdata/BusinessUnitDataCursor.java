/*
 * Resolves the business_unit_data flag columns to indices once per cursor, so each row read in
 * BusinessUnitData looks them up by number; the base column indices come from ColumnMap.
 */
package com.calrirel.android.datamodel2.businessunitdata;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.ColumnMap;

public class BusinessUnitDataCursor extends ColumnMap
{
    public final int hasAssessmentsIndex;
    public final int hasTaxCreditsIndex;
    public final int retrievedAvailabilitiesIndex;

    public BusinessUnitDataCursor(Cursor cursor)
    {
        super(cursor);
        // Cursor.getColumnIndex gives -1 for a column the query did not select.
        hasAssessmentsIndex = cursor.getColumnIndex(BusinessUnitDataDefinition.BUSINESS_HAS_ASSESSMENTS.name);
        hasTaxCreditsIndex = cursor.getColumnIndex(BusinessUnitDataDefinition.BUSINESS_HAS_TAX_CREDITS.name);
        retrievedAvailabilitiesIndex = cursor.getColumnIndex(BusinessUnitDataDefinition.RETRIEVED_AVAILABILITIES.name);
    }
}
