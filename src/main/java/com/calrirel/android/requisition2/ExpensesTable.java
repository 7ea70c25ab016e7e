/*
 * Binds requisition expense items to the manager_requisition_expenses table through one shared DAO
 * instance and one table definition. The definition adds a foreign key parent column pointing at
 * manager_requisitions. RequisitionsTable registers this DAO as one of its children, and rows are
 * read back through RequisitionItemCursor.
 */
package com.calrirel.android.requisition2;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.requisition.RequisitionItemCursor;
import com.calrirel.android.requisition.RequisitionItemDao;
import com.calrirel.android.requisition.RequisitionItemTable;

public class ExpensesTable extends RequisitionItemDao {
    public static final ExpensesTable INSTANCE = new ExpensesTable();
    public static final RequisitionItemTable TABLE = new ExpensesTableDef("manager_requisition_expenses");

    private ExpensesTable() {
        super("manager_requisition_expenses");
    }

    /**
     * Wraps each query cursor so rows are read as requisition items.
     */
    @Override
    protected RequisitionItemCursor createCache(Cursor cursor) {
        return new RequisitionItemCursor(cursor);
    }

    @Override
    public RequisitionItemTable getRepository() {
        return TABLE;
    }

    /**
     * Takes the same table name literal that the DAO constructor passes, and adds the parent
     * column on top of the inherited item columns.
     */
    private static class ExpensesTableDef extends RequisitionItemTable {
        public ExpensesTableDef(String name) {
            super(name);
            addColumns(new ForeignKeyColumn(ChildTable.parentColumn, "manager_requisitions"));
        }
    }
}
