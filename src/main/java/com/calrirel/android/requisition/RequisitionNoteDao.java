/*
 * Reads requisition notes. The DAO acts as its own row factory, and findAllNewestFirst lists one
 * requisition's notes sorted descending on the creation-date column.
 */
package com.calrirel.android.requisition;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.EntityTable;

import java.util.List;

public abstract class RequisitionNoteDao extends EntityTable<RequisitionNote, RequisitionNoteCursor> implements CachedTable.RowFactory<RequisitionNote, RequisitionNoteCursor> {

  public RequisitionNoteDao(String name) {
    super(name);
  }

  @Override
  public RequisitionNote createRow(SQLiteDatabase db, Cursor cursor, RequisitionNoteCursor columns) {
    return new RequisitionNote(cursor, columns);
  }

  public List<RequisitionNote> findAllNewestFirst(SQLiteDatabase db, String requisitionId) {
    return listByParentOrdered(db, this, RequisitionChildTable.DATE_CREATED_COLUMN.name + " DESC", requisitionId);
  }
}
