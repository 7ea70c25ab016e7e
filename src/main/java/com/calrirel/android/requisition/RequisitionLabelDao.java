/*
 * Reads requisition labels. createRow turns a cursor row into a RequisitionLabel, and
 * findAllNewestFirst lists one requisition's labels sorted descending on the creation-date column,
 * passing this DAO as the row factory.
 */
package com.calrirel.android.requisition;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.EntityTable;

import java.util.List;

public abstract class RequisitionLabelDao extends EntityTable<RequisitionLabel, RequisitionLabelCursor> implements CachedTable.RowFactory<RequisitionLabel, RequisitionLabelCursor> {

  public RequisitionLabelDao(String name) {
    super(name);
  }

  @Override
  public RequisitionLabel createRow(SQLiteDatabase db, Cursor cursor, RequisitionLabelCursor columns) {
    return new RequisitionLabel(cursor, columns);
  }

  public List<RequisitionLabel> findAllNewestFirst(SQLiteDatabase db, String requisitionId) {
    return listByParentOrdered(db, this, RequisitionChildTable.DATE_CREATED_COLUMN.name + " DESC", requisitionId);
  }
}
