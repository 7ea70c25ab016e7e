/*
 * Defines the columns of my_job_positions and binds a JobPosition into a statement, with the
 * owning business unit id as a non-null foreign key to my_business_units.
 */
package com.calrirel.android.business;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class JobPositionTable extends IdTable<JobPosition>
{

    public static final PrefixedTextColumn titleColumn = new PrefixedTextColumn("title");
    
    public static final PrefixedTextColumn businessIdColumn;

    /**
     * Runs before managerialColumn is initialized and before any constructor adds the column, so
     * the not-null rule is already set.
     */
    static
    {
        businessIdColumn = new PrefixedTextColumn("my_business_unit_id");
        businessIdColumn.setNotNull();
    }
    
    public static final IntegerColumn managerialColumn = new IntegerColumn("is_managerial");
    
    public JobPositionTable(String tableName)
    {
        super(tableName);
        // Title, business id and managerial flag must stay in the same order as the bind calls in
        // bindValues.
        addColumns(titleColumn, businessIdColumn, managerialColumn, new ForeignKeyColumn(businessIdColumn, "my_business_units"));
    }
    
    @Override
    public int bindValues(SQLiteStatement stmt, JobPosition entity)
    {
        int col = super.bindValues(stmt, entity);
        stmt.bindString(col++, entity.title);
        // The parent key comes from the owning Business2's entityId, so business must be non-null.
        stmt.bindString(col++, entity.business.entityId);
        bindBoolean(stmt, col++, entity.managerial);
        return col;
    }

}
