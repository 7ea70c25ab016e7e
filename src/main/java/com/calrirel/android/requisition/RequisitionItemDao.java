/*
 * Reads requisition items from the database. The DAO is its own row factory, turning a cursor row
 * into a RequisitionItem, and it lists one requisition's items sorted descending on the
 * creation-date column.
 */
package com.calrirel.android.requisition;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.EntityTable;

import java.util.List;

public abstract class RequisitionItemDao extends EntityTable<RequisitionItem, RequisitionItemCursor> implements CachedTable.RowFactory<RequisitionItem, RequisitionItemCursor> {

  public RequisitionItemDao(String name) {
    super(name);
  }

  @Override
  public RequisitionItem createRow(SQLiteDatabase db, Cursor cursor, RequisitionItemCursor columns) {
    return new RequisitionItem(cursor, columns);
  }

  public List<RequisitionItem> findAllNewestFirst(SQLiteDatabase db, String requisitionId) {
    return listByParentOrdered(db, this, RequisitionChildTable.DATE_CREATED_COLUMN.name + " DESC", requisitionId);
  }
}
