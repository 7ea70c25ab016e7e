/*
 * Stores and loads WorkHistoryState records in the manager_applicant_work_history_state table
 * through one shared instance. The base repository calls createCache once per cursor and createRow
 * for each row. That WorkHistoryState constructor also queries the record's entries through
 * WorkHistoryDao, so each state read costs one extra query. writeEntity updates the state row
 * through the table object.
 */
package com.calrirel.android.workhistory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.jobapplication.JobApplicationCursorColumns;
import com.calrirel.android.jobapplication.JobApplicationRepository;

public final class WorkHistoryStateDao
    extends JobApplicationRepository<WorkHistoryState, JobApplicationCursorColumns> {

  public static final WorkHistoryStateDao INSTANCE = new WorkHistoryStateDao();

  private static final WorkHistoryStateTable table =
      new WorkHistoryStateTable("manager_applicant_work_history_state");

  private WorkHistoryStateDao() {
    super("manager_applicant_work_history_state");
  }

  @Override
  public WorkHistoryState createRow(final SQLiteDatabase db,
                                    final Cursor cursor,
                                    final JobApplicationCursorColumns cache) {
    return new WorkHistoryState(db, cursor, cache);
  }

  @Override
  protected JobApplicationCursorColumns createCache(final Cursor cursor) {
    return new JobApplicationCursorColumns(cursor);
  }

  @Override
  protected void writeEntity(final SQLiteDatabase db, final WorkHistoryState entity) {
    table.updateRecord(db, entity);
  }

  @Override
  public EntityTable<WorkHistoryState> getRepository() {
    return table;
  }

}
