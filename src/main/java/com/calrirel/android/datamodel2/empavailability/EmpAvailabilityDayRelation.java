/*
 * Schema of an employee availability day table: the shared day columns plus the business unit id,
 * declared as a foreign key to my_business_units.
 */
package com.calrirel.android.datamodel2.empavailability;

import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayTable;

public class EmpAvailabilityDayRelation extends AvailabilityDayTable<EmpAvailabilityDay> {

    public EmpAvailabilityDayRelation(String tableName) {
        super(tableName);
        addColumns(new ForeignKeyColumn(AvailabilityDayTable.businessUnitIdColumn, "my_business_units"));
    }

}
