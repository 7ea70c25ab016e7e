/*
 * Loads one time-off request by its id from the local mgr_time_off_request table, together with
 * the same person's other requests, into a TimeOffDetailResult. fetchEntity reads the repository's
 * sync and fill status, queries the row, and, if it exists, marks the result COMPLETE and builds a
 * ShiftOfferGroup that loadRequests then extends. If the row is missing and the repository reports
 * its cache as filled, the result is marked not found. Otherwise requestSet stays null and the
 * result keeps the repository state. Each cursor is closed in a finally block, and the helper is
 * closed after each query.
 */
package com.calrirel.android.shiftoffer;

import static com.calrirel.android.datamodel.columns.IdTable.idColumn;
import static com.calrirel.android.shiftoffer.ShiftOfferTable.PERSON_ID;
import static com.calrirel.android.shiftoffer.ShiftOfferTable.START_DATE_TIME;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel2.common.FillStatus;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.RepositoryLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class TimeOffDetailLoader extends RepositoryLoader<ShiftOffer, TimeOffRequestRepository, TimeOffDetailResult> {

  public TimeOffDetailLoader(Context context, Bundle args) {
    super(context, args, TimeOffRequestRepository.getInstance());
  }

  @Override
  protected TimeOffDetailResult fetchEntity(String key, RefreshTrigger refreshTrigger) {
    // Both statuses are read before the query, so the result reflects the repository as it was
    // when this load began.
    SyncStatus state = repository.getLoadState();
    FillStatus fillState = repository.getFillStatus();
    TimeOffDetailResult result = new TimeOffDetailResult(state, refreshTrigger);

    DatabaseHelper helper = DatabaseHelper.getInstance();
    SQLiteDatabase db = helper.getReadableDatabase();
    try {
      Cursor cursor = db.query("mgr_time_off_request", null,
          idColumn + "=?", new String[]
              {key}, null, null, null);
      ShiftOfferCursorColumns cursorCols = TimeOffRequestTable.getInstance().loadCache(cursor);
      try {
        if (cursor.moveToFirst()) {
          // A found row overrides the repository state with COMPLETE but keeps the result's own
          // source.
          result.state = new SyncStatus(LoadState.COMPLETE, result.getSource());
          ShiftOfferGroup list = new ShiftOfferGroup(cursor, cursorCols);
          loadRequests(db, list);
          result.requestSet = list;
        } else if (fillState == FillStatus.FILLED) {
          result.setNotFound();
        }
      } finally {
        cursor.close();
      }
    } finally {
      helper.close();
    }
    return result;
  }

  /**
   * Adds every other request of the group's person, meaning the same PERSON_ID but a different id,
   * ordered by START_DATE_TIME ascending. For example, a person with three rows whose selected id
   * is one of them gets two offers appended. If the person has no other rows, nothing is added.
   */
  private static void loadRequests(SQLiteDatabase db, ShiftOfferGroup group) {
    Cursor cursor = db.query("mgr_time_off_request", null,
        PERSON_ID + "=? AND " + idColumn + "!=?",
        new String[] {group.getPersonId(), group.getSelectorId()}, null, null, START_DATE_TIME.name);
    ShiftOfferCursorColumns cursorCols = TimeOffRequestTable.getInstance().loadCache(cursor);
    try {
      if (cursor.moveToFirst()) {
        do {
          group.addOffer(new ShiftOffer(cursor, cursorCols));
        } while (cursor.moveToNext());
      }
    } finally {
      cursor.close();
    }
  }
}
