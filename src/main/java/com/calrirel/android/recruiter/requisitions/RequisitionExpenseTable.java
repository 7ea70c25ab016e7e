/*
 * Singleton data access for requisition expense rows in the recruiter_requisition_expense table,
 * with rows read through a RequisitionItemCursor. The table's schema adds a foreign key column
 * linking each row to recruiter_requisitions.
 */
package com.calrirel.android.recruiter.requisitions;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.requisition.RequisitionItemCursor;
import com.calrirel.android.requisition.RequisitionItemDao;
import com.calrirel.android.requisition.RequisitionItemTable;

public class RequisitionExpenseTable extends RequisitionItemDao {

    public static class ExpenseTableRef extends RequisitionItemTable {

        public ExpenseTableRef(String tableName) {
            super(tableName);
            // The parent column points at recruiter_requisitions, tying each expense row to its
            // requisition.
            addColumns(new ForeignKeyColumn(ChildTable.parentColumn, "recruiter_requisitions"));
        }
    }

    public static final RequisitionExpenseTable INSTANCE = new RequisitionExpenseTable();
    /**
     * This name must match the one passed to the DAO constructor so schema and queries address the
     * same table.
     */
    public static final ExpenseTableRef TABLE = new ExpenseTableRef("recruiter_requisition_expense");

    private RequisitionExpenseTable() {
        super("recruiter_requisition_expense");
    }

    @Override
    public ExpenseTableRef getRepository() {
        return TABLE;
    }

    @Override
    protected RequisitionItemCursor createCache(Cursor cursor) {
        return new RequisitionItemCursor(cursor);
    }
}
