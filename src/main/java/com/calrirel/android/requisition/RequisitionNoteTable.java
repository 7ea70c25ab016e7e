/*
 * Declares the note table as the shared child columns plus the creator's id, first and last name
 * and the note text, and binds a note to an insert statement.
 */
package com.calrirel.android.requisition;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class RequisitionNoteTable extends RequisitionChildTable<RequisitionNote> {

  public RequisitionNoteTable(String name) {
    super(name);

    addColumns(createdById, createdByFirstName, createdByLastName, note);
  }

  public static final PrefixedTextColumn note = new PrefixedTextColumn("note");
  public static final PrefixedTextColumn createdById = new PrefixedTextColumn("created_by_id");
  public static final PrefixedTextColumn createdByFirstName = new PrefixedTextColumn("created_by_first_name");
  public static final PrefixedTextColumn createdByLastName = new PrefixedTextColumn("created_by_last_name");

  @Override
  public int bindValues(SQLiteStatement stmt, RequisitionNote entity) {
    // The binds keep the addColumns order: creator id, first name, last name, then text into the
    // note column. Starting at parent index k, text lands at k+3 and k+4 is returned.
    int columnNum = super.bindStatement(stmt, entity);

    stmt.bindString(columnNum++, entity.createdById);
    stmt.bindString(columnNum++, entity.createdByFirstName);
    stmt.bindString(columnNum++, entity.createdByLastName);
    stmt.bindString(columnNum++, entity.text);

    return columnNum;
  }
}
