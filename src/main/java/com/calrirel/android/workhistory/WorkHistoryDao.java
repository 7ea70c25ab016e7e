/*
 * Reads the stored work history items of one parent record from the manager_applicant_work_history
 * table. The class is both the entity table and the row factory: the base class calls createCache
 * once per cursor for column positions, then createRow for each row, and queryAll sends a parent
 * lookup down that path.
 */
package com.calrirel.android.workhistory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.datamodel2.common.CachedTable;

import java.util.List;

public final class WorkHistoryDao
    extends com.calrirel.android.datamodel2.common.EntityTable<WorkHistoryItem, WorkHistoryColumns>
    implements CachedTable.RowFactory<WorkHistoryItem, WorkHistoryColumns> {

  public static final WorkHistoryDao INSTANCE = new WorkHistoryDao();

  /**
   * Schema object for the same table name that the constructor passes to super; the two names must
   * stay equal or reads and writes reach different tables.
   */
  private static final WorkHistoryTable table =
      new WorkHistoryTable("manager_applicant_work_history");

  private WorkHistoryDao() {
    super("manager_applicant_work_history");
  }

  @Override
  public WorkHistoryItem createRow(final SQLiteDatabase db,
                                   final Cursor cursor,
                                   final WorkHistoryColumns cache) {
    return new WorkHistoryItem(cursor, cache);
  }

  @Override
  protected WorkHistoryColumns createCache(final Cursor cursor) {
    return new WorkHistoryColumns(cursor);
  }

  public List<WorkHistoryItem> queryAll(final SQLiteDatabase db,
                                        final String hostUrl,
                                        final String id) {
    return this.listByParentOrdered(db, this, hostUrl, id);
  }

  @Override
  public EntityTable<WorkHistoryItem> getRepository() {
    return table;
  }

}
