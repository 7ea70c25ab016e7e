/*
 * Adds the positions of the note's four columns to the shared child-row indices.
 */
package com.calrirel.android.requisition;

import android.database.Cursor;

public class RequisitionNoteCursor extends RequisitionChildColumns {

  public RequisitionNoteCursor(Cursor cursor) {
    super(cursor);

    createdByLastName = cursor.getColumnIndex(RequisitionNoteTable.createdByLastName.name);
    createdById = cursor.getColumnIndex(RequisitionNoteTable.createdById.name);
    createdByFirstName = cursor.getColumnIndex(RequisitionNoteTable.createdByFirstName.name);
    // The entity's text field is stored in the note column, so its index is looked up by the note
    // column's name.
    text = cursor.getColumnIndex(RequisitionNoteTable.note.name);
  }

  public final int createdByLastName;
  public final int createdById;
  public final int createdByFirstName;
  public final int text;
}
