/*
 * Requisition table definition typed to RequisitionDetails, with the table name supplied by the
 * caller.
 */
package com.calrirel.android.recruiter.requisitions;

import com.calrirel.android.requisition.RequisitionTable;

public class RequisitionQuery extends RequisitionTable<RequisitionDetails> {

    public RequisitionQuery(String tableName) {
        super(tableName);
    }
}
