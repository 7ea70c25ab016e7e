/*
 * Table definition for requisitions; it adds nothing beyond passing the table name to
 * RequisitionTable.
 */
package com.calrirel.android.requisition2;

import com.calrirel.android.requisition.Requisition;
import com.calrirel.android.requisition.RequisitionTable;

public class RequisitionsTableDef extends RequisitionTable<Requisition> {
    public RequisitionsTableDef(String name) {
        super(name);
    }
}
