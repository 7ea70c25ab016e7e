/*
 * Attaches an applicant's work history entries to its job application record, whether they come
 * from the database or from a server response. Both constructors sort the given list in place with
 * DATE_ORDER, so the caller's list is reordered and must be modifiable.
 */
package com.calrirel.android.workhistory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.jobapplication.JobApplication;
import com.calrirel.android.jobapplication.JobApplicationCursorColumns;
import com.calrirel.android.datamodel2.common.RefreshResult;

import java.util.Collections;
import java.util.List;

public class WorkHistoryState extends JobApplication {

  public final List<WorkHistoryItem> entries;

  public WorkHistoryState(final String hostUrl,
                          final String id,
                          final RefreshResult status,
                          final List<WorkHistoryItem> entries) {
    super(hostUrl, id, status);
    this.entries = entries;
    Collections.sort(this.entries, WorkHistoryItem.DATE_ORDER);
  }

  @Override
  public void writeChildRows(final SQLiteDatabase db) {
    super.writeChildRows(db);
    // Entries are upserted only on an OK response, so a failed refresh writes no item rows.
    if (this.status.status == ResponseStatus.OK) {
      WorkHistoryDao.INSTANCE.upsertAll(db, this.entries);
    }
  }

  public WorkHistoryState(final SQLiteDatabase db,
                          final Cursor cursor,
                          final JobApplicationCursorColumns columns) {
    super(cursor, columns);
    // Loads the entries stored under this record's entityId, passing no host URL.
    this.entries = WorkHistoryDao.INSTANCE.queryAll(db, null, this.entityId);
    Collections.sort(this.entries, WorkHistoryItem.DATE_ORDER);
  }

}
