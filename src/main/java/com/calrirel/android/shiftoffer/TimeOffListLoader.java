/*
 * Loads upcoming time-off requests, meaning those whose end time is after now, from the local
 * table, sorted by one of four orders in a chosen direction. createArguments stores both sort
 * enums as ordinals in the Bundle, and the constructor and restoreState read them back by indexing
 * values(). The stored numbers therefore depend on the enum declaration order. While the base
 * observer is registered, the loader also listens to repository data. buildCachedResult builds the
 * ORDER BY clause, queries the table and wraps the rows in a TimeOffListResult.
 */
package com.calrirel.android.shiftoffer;

import static com.calrirel.android.shiftoffer.ShiftOfferTable.END_DATE_TIME;
import static com.calrirel.android.shiftoffer.ShiftOfferTable.FIRST_NAME;
import static com.calrirel.android.shiftoffer.ShiftOfferTable.LAST_NAME;
import static com.calrirel.android.shiftoffer.ShiftOfferTable.START_DATE_LOCAL;
import static com.calrirel.android.shiftoffer.ShiftOfferTable.START_DATE_TIME;
import static com.calrirel.android.shiftoffer.ShiftOfferTable.SUBMITTED_DATE_TIME;
import static com.calrirel.android.shiftoffer.ShiftOfferTable.SUBMITTED_DAY_LOCAL;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.datamodel2.common.BusinessUnitLoader;
import com.calrirel.android.datamodel2.common.ListBasedLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TimeOffListLoader extends ListBasedLoader<ShiftOffer, TimeOffRequestRepository, ShiftOffer, TimeOffListResult> {

  public enum SortOrder {
    BY_SUBMITTED_DATE, BY_STARTING_ON_DATE, BY_FIRST_NAME_LAST_NAME, BY_LAST_NAME_FIRST_NAME
  }

  /**
   * Extends the business-unit arguments with the two ordinals. For example,
   * BY_LAST_NAME_FIRST_NAME is stored as 3.
   */
  public static Bundle createArguments(String businessUnitId, SortOrder sortOrder, com.calrirel.android.datamodel2.common.SortOrder sortDirection, boolean isRefresh) {
    Bundle args = BusinessUnitLoader.createArguments(businessUnitId, isRefresh, false);
    args.putInt("sort_order", sortOrder.ordinal());
    args.putInt("sort_direction", sortDirection.ordinal());
    return args;
  }

  /**
   * The placeholder is bound to the current time, formatted by DateUtils, in buildCachedResult.
   */
  private final static String UPCOMING_FILTER = END_DATE_TIME + " > ?";

  private SortOrder sortOrder;
  private com.calrirel.android.datamodel2.common.SortOrder sortDirection;

  /**
   * Any repository data notification makes the loader call the base unregisterObserver.
   */
  private final Observer dataObserver = new Observer() {
    @Override
    public void update(Observable observable, Object o) {
      unregisterObserver();
    }
  };

  public TimeOffListLoader(Context context, Bundle args) {
    super(context, args, TimeOffRequestRepository.getInstance());
    // A missing key reads as 0, which selects the first constant. An ordinal outside the enum
    // throws ArrayIndexOutOfBoundsException.
    sortOrder = TimeOffListLoader.SortOrder.values()[args.getInt("sort_order")];
    sortDirection = com.calrirel.android.datamodel2.common.SortOrder.values()[args.getInt("sort_direction")];
  }

  @Override
  public void restoreState(Bundle state) {
    super.restoreState(state);
    // Saved values replace the ones taken from the constructor arguments, with the same ordinal
    // rule.
    sortOrder = SortOrder.values()[state.getInt("sort_order")];
    sortDirection = com.calrirel.android.datamodel2.common.SortOrder.values()[state.getInt("sort_direction")];
  }

  @Override
  protected void onObserverRegistered() {
    super.onObserverRegistered();
    // The data observer is added after the base registration and removed before the base
    // unregistration, so it is attached only while the base observer is.
    repository.addDataObserver(dataObserver);
  }

  @Override
  protected void onObserverUnregistered() {
    repository.removeDataObserver(dataObserver);
    super.onObserverUnregistered();
  }

  @Override
  protected TimeOffListResult buildResult(SyncStatus state, List<ShiftOffer> resultList) {
    return new TimeOffListResult(state, resultList);
  }

  @Override
  protected TimeOffListResult buildCachedResult(SyncStatus state) {
    List<ShiftOffer> resultList = new ArrayList<>();
    String direction;
    // Any direction other than ASC produces DESC.
    if (sortDirection == com.calrirel.android.datamodel2.common.SortOrder.ASC) {
      direction = " ASC";
    } else {
      direction = " DESC";
    }
    String sortBy;
    switch (sortOrder) {
      case BY_SUBMITTED_DATE:
        // One direction applies to every key. For BY_SUBMITTED_DATE with ASC, rows order by local
        // submitted day, and ties break by start time, then end time, then exact submission time.
        sortBy = SUBMITTED_DAY_LOCAL + direction + ", " +
            START_DATE_TIME + direction + ", " +
            END_DATE_TIME + direction + ", " +
            SUBMITTED_DATE_TIME + direction;
        break;
      case BY_STARTING_ON_DATE:
        sortBy = START_DATE_LOCAL + direction + ", " +
            START_DATE_TIME + direction + ", " +
            END_DATE_TIME + direction + ", " +
            SUBMITTED_DATE_TIME + direction;
        break;
      case BY_FIRST_NAME_LAST_NAME:
        // Name keys use COLLATE NOCASE, so case is ignored when comparing names. Requests with
        // equal names fall back to start time, then end time.
        sortBy = FIRST_NAME + " COLLATE NOCASE" + direction + ", " +
            LAST_NAME + " COLLATE NOCASE" + direction + ", " +
            START_DATE_TIME + direction + ", " +
            END_DATE_TIME + direction;
        break;
      case BY_LAST_NAME_FIRST_NAME:
        sortBy = LAST_NAME + " COLLATE NOCASE" + direction + ", " +
            FIRST_NAME + " COLLATE NOCASE" + direction + ", " +
            START_DATE_TIME + direction + ", " +
            END_DATE_TIME + direction;
        break;
      default:
        // All four constants are handled above. The empty string adds no ordering.
        sortBy = "";
    }
    // This value is compared against END_DATE_TIME through UPCOMING_FILTER.
    String todayFormatted = DateUtils.formatDateTimeValue(new Date());
    DatabaseHelper helper = DatabaseHelper.getInstance();
    SQLiteDatabase db = helper.getReadableDatabase();
    try {
      Cursor cursor = db.query("mgr_time_off_request", null,
          UPCOMING_FILTER, new String[] {todayFormatted}, null, null, sortBy);
      ShiftOfferCursorColumns cursorCols = TimeOffRequestTable.getInstance().loadCache(cursor);
      try {
        if (cursor.moveToFirst()) {
          do {
            resultList.add(new ShiftOffer(cursor, cursorCols));
          } while (cursor.moveToNext());
        }
      } finally {
        cursor.close();
      }
    } finally {
      helper.close();
    }
    // The state passes through unchanged to the list result.
    return buildResult(state, resultList);
  }

}
