/*
 * Schema and insert binding for business_unit_data: the base entity columns plus three flag
 * columns stored as integers and read back as nonzero checks.
 */
package com.calrirel.android.datamodel2.businessunitdata;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel2.common.EntityUpdater;

public class BusinessUnitDataDefinition
        extends EntityUpdater<BusinessUnitData>
{
    public static final IntegerColumn BUSINESS_HAS_ASSESSMENTS = new IntegerColumn("business_has_assessments");
    public static final IntegerColumn BUSINESS_HAS_TAX_CREDITS = new IntegerColumn("business_has_tax_credits");
    public static final IntegerColumn RETRIEVED_AVAILABILITIES = new IntegerColumn("retrieved_availabilities");

    public BusinessUnitDataDefinition(final String tableName)
    {
        super(tableName);
        addColumns(
             BUSINESS_HAS_ASSESSMENTS
            ,BUSINESS_HAS_TAX_CREDITS
            ,RETRIEVED_AVAILABILITIES);
    }

    @Override
    public int bindValues(final SQLiteStatement statement, final BusinessUnitData data)
    {
        // bindEntity returns the next free index, and the flags must follow in the order given to
        // addColumns. Example: if it returns 4, the flags bind to 4, 5 and 6, and 7 is returned
        // for any later binding.
        int index = bindEntity(statement, data);
        bindBoolean(statement, index++, data.hasAssessments);
        bindBoolean(statement, index++, data.hasTaxCredits);
        bindBoolean(statement, index++, data.retrievedAvailabilities);
        return index;
    }
}
