package com.calrirel.android.datamodel2.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.appstate.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads from a table by an arbitrary column, expecting multiple records to be returned.
 */
public abstract class SelectionQuery<
    E extends Entity,
    T extends CachedTable<E, CursorColumns>,
    C extends CursorColumns
    >{
  protected final T table;

  protected SelectionQuery(T table) {
    this.table = table;
  }

  /**
   * Searches the table for all the entities listed by the provided selection key.
   *
   * @param selection The key to use in searching for entities
   * @return A list of selected entities
   */
  public List<E> findBySelection(String selection) {
    // The cursor is closed in the inner finally before the helper closes in the outer one, also
    // when reading throws.
    DatabaseHelper helper = DatabaseHelper.getInstance();
    SQLiteDatabase db = helper.getReadableDatabase();
    try {
      List<E> result = new ArrayList<>();
      // The selection value is bound as a "?" argument; the column name is concatenated, so
      // getSelectionColumn must return a plain column name.
      Cursor cursor = db.query(table.tableName, null, getSelectionColumn() + "=?", new String[]{selection}, null, null, null);
      try {
        // No matching rows gives an empty list, and readHeader is then never called.
        if (cursor.moveToFirst()) {
          // Column positions are the same for every row, so the header is read once and reused.
          C cachedRecordColumns = readHeader(cursor);
          do {
            // readRow gets the open database so it can run further queries while this cursor is
            // still open.
            result.add(readRow(db, cursor, cachedRecordColumns, selection));
          }
          while (cursor.moveToNext());
        }
      } finally {
        cursor.close();
      }
      return result;
    } finally {
      helper.close();
    }
  }

  /**
   * Any I/O operations needed to read the actual data based on the content read via {@link #readHeader(android.database.Cursor)}
   * @param db Database being read
   * @param cursor Cursor over the query on the table associated with this object
   * @param cachedRecordColumns Columns read by {@link #readHeader(android.database.Cursor)}
   * @param selection The selection ID used to drive the rest of the lookup
   * @return An entity matching the selection
   */
  public abstract E readRow(SQLiteDatabase db, Cursor cursor, C cachedRecordColumns, String selection);

  /**
   * Reads the top level information needed to construct an entity header object, after a
   * successful lookup by {@link #getSelectionColumn()}
   * @param cursor A cursor positioned over the current row
   * @return Any relevent columns
   */
  public abstract C readHeader(Cursor cursor);

  /**
   * @return The column name associated with the selection criteria
   */
  public abstract String getSelectionColumn();
}
