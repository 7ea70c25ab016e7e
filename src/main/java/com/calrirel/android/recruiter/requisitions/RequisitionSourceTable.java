/*
 * Singleton data access for requisition source rows in the recruiter_requisition_source table,
 * with rows read through a RequisitionLabelCursor. The table's schema adds a foreign key column
 * linking each source row to recruiter_requisitions.
 */
package com.calrirel.android.recruiter.requisitions;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.requisition.RequisitionLabelCursor;
import com.calrirel.android.requisition.RequisitionLabelDao;
import com.calrirel.android.requisition.RequisitionLabelTable;

public class RequisitionSourceTable extends RequisitionLabelDao {

    public static class SourceTableRef extends RequisitionLabelTable {

        public SourceTableRef(String tableName) {
            super(tableName);
            // The parent column points at recruiter_requisitions, tying each source row to its
            // requisition.
            addColumns(new ForeignKeyColumn(ChildTable.parentColumn, "recruiter_requisitions"));
        }
    }

    public static final RequisitionSourceTable INSTANCE = new RequisitionSourceTable();
    /**
     * This name must match the one passed to the DAO constructor so schema and queries address the
     * same table.
     */
    public static final SourceTableRef TABLE = new SourceTableRef("recruiter_requisition_source");

    private RequisitionSourceTable() {
        super("recruiter_requisition_source");
    }

    @Override
    public SourceTableRef getRepository() {
        return TABLE;
    }

    @Override
    protected RequisitionLabelCursor createCache(Cursor cursor) {
        return new RequisitionLabelCursor(cursor);
    }
}
