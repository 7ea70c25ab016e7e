/*
 * Schema and binding for business_unit_job: a job title column and a parent column that references
 * business_unit_data and joins the primary key.
 */
package com.calrirel.android.datamodel2.businessunitdata;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class BusinessUnitJobTable extends ChildTable<BusinessUnitJob>
{
    public static final PrefixedTextColumn JOB_TITLE = new PrefixedTextColumn("job_title");

    public BusinessUnitJobTable(final String tableName)
    {
        super(tableName);
        addColumns(JOB_TITLE, new ForeignKeyColumn(ChildTable.parentColumn, "business_unit_data"));
        addPrimaryKey(ChildTable.parentColumn);
    }

    @Override
    public int bindValues(final SQLiteStatement statement, final BusinessUnitJob job)
    {
        // bindValuesWithParent returns the next free index, and the title is bound there,
        // following the column order given to addColumns.
        int index = bindValuesWithParent(statement, job);
        statement.bindString(index++, job.jobTitle);
        return index;
    }
}
