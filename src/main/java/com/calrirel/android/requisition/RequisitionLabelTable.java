/*
 * Declares the label table as the shared child columns plus one name column, and binds a label's
 * name right after the parent's values.
 */
package com.calrirel.android.requisition;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class RequisitionLabelTable extends RequisitionChildTable<RequisitionLabel> {

  public RequisitionLabelTable(String name) {
    super(name);

    addColumns(nameColumn);
  }

  public static final PrefixedTextColumn nameColumn = new PrefixedTextColumn("name");

  @Override
  public int bindValues(SQLiteStatement stmt, RequisitionLabel entity) {
    // With one added column, the returned index is one past the index the parent returned.
    int columnNum = super.bindStatement(stmt, entity);

    stmt.bindString(columnNum++, entity.name);

    return columnNum;
  }
}
