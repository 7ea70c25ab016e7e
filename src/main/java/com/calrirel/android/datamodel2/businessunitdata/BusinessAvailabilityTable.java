/*
 * Schema for business_availability: the time-slot columns plus a parent column that is a foreign
 * key to business_unit_data and is added to the primary key.
 */
package com.calrirel.android.datamodel2.businessunitdata;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel2.managerjobapplications.TimeSlotTable;

public class BusinessAvailabilityTable extends TimeSlotTable<BusinessAvailability>
{
    public BusinessAvailabilityTable(final String tableName)
    {
        super(tableName);
        addColumns(new ForeignKeyColumn(ChildTable.parentColumn, "business_unit_data"));
        addPrimaryKey(ChildTable.parentColumn);
    }
}
