/*
 * Schema for the response table: the base shift offer columns plus a foreign key column that
 * points at emp_shift_offer and that queryResponses filters on.
 */
package com.calrirel.android.data.shiftoffer;

import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.model.offer.ShiftOfferTable;

public class ShiftOfferResponseTable extends ShiftOfferTable<ShiftOfferResponse> {
    public ShiftOfferResponseTable(String name) {
        super(name);
        addColumns(new ForeignKeyColumn(ShiftOfferTable.shiftOfferIdColumn, "emp_shift_offer"));
    }
}
