/*
 * Singleton table definition for mgr_time_off_request. getRepository returns the static
 * ShiftOfferTable built on the same table name. createCache builds ShiftOfferCursorColumns, which
 * the synchronized loadCache narrows to, and the loaders use that type to read ShiftOffer rows
 * from their cursors.
 */
package com.calrirel.android.shiftoffer;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.Table;
import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.EntityTable;

public class TimeOffRequestTable extends EntityTable<ShiftOffer, CursorColumns> {

  public static final ShiftOfferTable columns = new ShiftOfferTable("mgr_time_off_request");

  // singleton
  private static final TimeOffRequestTable instance = new TimeOffRequestTable();
  public static TimeOffRequestTable getInstance() {
    return instance;
  }
  private TimeOffRequestTable() {
    super("mgr_time_off_request");
  }
  
  @Override
  public com.calrirel.android.datamodel.columns.EntityTable<ShiftOffer> getRepository() {
    return columns;
  }

  @Override
  public synchronized ShiftOfferCursorColumns loadCache(Cursor cursor) {
    return (ShiftOfferCursorColumns) super.loadCache(cursor);
  }

  @Override
  protected ShiftOfferCursorColumns createCache(Cursor cursor) {
    return new ShiftOfferCursorColumns(cursor);
  }
}
