/*
 * Defines the item table as the shared child columns plus details text and a real-valued cost, and
 * binds an item's values to an insert statement.
 */
package com.calrirel.android.requisition;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.RealColumn;

public class RequisitionItemTable extends RequisitionChildTable<RequisitionItem> {

  public RequisitionItemTable(String name) {
    super(name);

    addColumns(details, cost);
  }

  public static final PrefixedTextColumn details = new PrefixedTextColumn("details");
  public static final RealColumn cost = new RealColumn("cost");

  @Override
  public int bindValues(SQLiteStatement stmt, RequisitionItem entity) {
    // Binding resumes at the index the parent returns, and details then cost must follow the order
    // given to addColumns.
    int columnNum = super.bindStatement(stmt, entity);

    stmt.bindString(columnNum++, entity.details);
    stmt.bindDouble(columnNum++, entity.cost);

    return columnNum;
  }
}
