/*
 * Describes the shift offer table by adding five offer columns to the shared shift columns and
 * binding an offer's values into a statement. The order in which the constructor registers columns
 * must match the order in which bindValues binds them.
 */
package com.calrirel.android.g.shiftoffer;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.model.offer.ShiftTable;

public class ShiftOfferTable2 extends ShiftTable<ShiftOffer> {
    public static final LongColumn responseCountColumn = new LongColumn("response_count");
    public static final LongColumn employeeLevelOrderColumn = new LongColumn("employee_level_order");
    public static final PrefixedTextColumn employeeLevelNameColumn = new PrefixedTextColumn("employee_level_name");
    public static final PrefixedTextColumn departmentNameColumn = new PrefixedTextColumn("department_name");
    public static final PrefixedTextColumn departmentCodeColumn = new PrefixedTextColumn("department_code");

    public ShiftOfferTable2(String tableName) {
        super(tableName);

        addColumns(responseCountColumn, employeeLevelOrderColumn, employeeLevelNameColumn, departmentNameColumn, departmentCodeColumn);
    }

    @Override
    public int bindValues(SQLiteStatement stmt, ShiftOffer offer) {
        // Continues from the next free index the parent returns; if that is 10, the five values
        // bind to 10 through 14 and 15 is returned for any further subclass.
        int index = super.bindValues(stmt, offer);
        // responseCount is written as held on the object, which is 0 for an offer built from JSON
        // by the base class alone.
        stmt.bindLong(index++, offer.responseCount);
        stmt.bindLong(index++, offer.employeeLevelOrder);
        bindNullableString(stmt, index++, offer.employeeLevelName);
        bindNullableString(stmt, index++, offer.departmentName);
        bindNullableString(stmt, index++, offer.departmentCode);
        return index;
    }
}
