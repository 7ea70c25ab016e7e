package com.calrirel.android.datamodel2.common;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.PrefixedIdTable;

/**
 * Holds the cursor position of the id column; -1 when the cursor lacks it.
 */
public class CursorColumns {
    protected CursorColumns(Cursor cursor) {
      columnIndex = cursor.getColumnIndex(IdTable.idColumn.name);
    }

    protected CursorColumns(Cursor cursor, String prefix) {
      columnIndex = cursor.getColumnIndex(prefix + IdTable.idColumn.name);
      // Convention presently is no handling at this level for nullable external keys, but it
      // can be changed
    }

    protected CursorColumns(Cursor cursor, PrefixedIdTable table) {
      // Uses the given table's own id column name.
      columnIndex = cursor.getColumnIndex(table.idColumn.name);
    }

    public final int columnIndex;
  }
