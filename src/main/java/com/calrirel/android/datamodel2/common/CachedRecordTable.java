/*
 * Defines the SQLite layout for CachedRecord rows: shared static column objects, a constructor
 * that registers them under a caller-chosen table name so one layout can back several tables, and
 * a bindValues that writes a record's fields into a prepared statement in that same column order.
 * Enum fields are stored as ordinals and read back through fromIndex in CachedRecord. Booleans,
 * nullable strings and the fill time go through the base-class bind helpers.
 */
package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.TextColumn;

public class CachedRecordTable extends IdTable<CachedRecord> {
  // columns (entityIdColumn added separately)
  public static final LongColumn statusColumn = new LongColumn("status");
  /** True if a fill has succeeded and data is present.  App may have a filled, error state. */
  public static final IntegerColumn hasDataColumn = new IntegerColumn("has_data");
  /** True if a fill is queued and in progress and an active request is expected */
  public static final IntegerColumn loadInProgressColumn = new IntegerColumn("load_in_progress");
  public static final LongColumn serverStatusColumn = new LongColumn("server_status");
  public static final LongColumn httpStatusColumn = new LongColumn("http_status");
  public static final LongColumn appStatusColumn = new LongColumn("app_status");
  /** Time of the last successful fill. */
  public static final TextColumn lastUpdateTimeColumn = new TextColumn("last_update_time");
  /**
   * Nullable, since reset and the transient constructor of CachedRecord set the selection id to
   * null.
   */
  public static final PrefixedTextColumn selectionIdColumn = new PrefixedTextColumn("selection_id");
  public static final IntegerColumn dirtyColumn = new IntegerColumn("dirty");
  public static final IntegerColumn isManagerDashboardColumn = new IntegerColumn("is_manager_dashboard_repository");
  public static final IntegerColumn isEmployeeDashboardColumn = new IntegerColumn("is_employee_dashboard_repository");

  // Generic string extras for records that need additional values per key.
  public static final PrefixedTextColumn stringExtra1Column = new PrefixedTextColumn("string_extra1");
  public static final PrefixedTextColumn stringExtra2Column = new PrefixedTextColumn("string_extra2");
  public static final PrefixedTextColumn stringExtra3Column = new PrefixedTextColumn("string_extra3");
  public static final PrefixedTextColumn stringExtra4Column = new PrefixedTextColumn("string_extra4");

  public CachedRecordTable(String tableName) {
    super(tableName);
    // bindValues binds in this same order after the base class's values, so a column added or
    // moved here needs the matching change there.
    addColumns(statusColumn,
        hasDataColumn,
        loadInProgressColumn,
        serverStatusColumn,
        httpStatusColumn,
        appStatusColumn,
        selectionIdColumn,
        lastUpdateTimeColumn,
        CachedRecordTable.dirtyColumn,
        isManagerDashboardColumn,
        isEmployeeDashboardColumn,
        CachedRecordTable.stringExtra1Column,
        CachedRecordTable.stringExtra2Column,
        CachedRecordTable.stringExtra3Column,
        CachedRecordTable.stringExtra4Column);
  }

  @Override
  public int bindValues(SQLiteStatement insert, CachedRecord entity) {
    // The base class binds its own values first and returns the next free index, one-based as
    // SQLiteStatement binds are. Each bind below uses that index and then advances it.
    int index = super.bindValues(insert, entity);
    // Stored as the ordinal, so reordering the RepositoryStatus or ResponseStatus constants would
    // change the meaning of rows already written.
    insert.bindLong(index++, entity.state.ordinal());
    bindBoolean(insert, index++, entity.filled);
    bindBoolean(insert, index++, entity.loadInProgress);
    insert.bindLong(index++, entity.errorCode.ordinal());
    insert.bindLong(index++, entity.httpCode);
    insert.bindLong(index++, entity.appCode);
    bindNullableString(insert, index++, entity.selectionId);
    bindNullableTimestamp(insert, index++, entity.filledAt);
    bindBoolean(insert, index++, entity.dirty);
    bindBoolean(insert, index++, entity.isManagerDashboard);
    bindBoolean(insert, index++, entity.isEmployeeDashboard);

    // On a plain CachedRecord each extra getter returns null, so these slots hold no value unless
    // a subclass overrides the getters.
    bindNullableString(insert, index++, entity.getStringExtra1());
    bindNullableString(insert, index++, entity.getStringExtra2());
    bindNullableString(insert, index++, entity.getStringExtra3());
    bindNullableString(insert, index++, entity.getStringExtra4());
    // Returns the index after the last bound slot, that is, the base index plus fifteen, so a
    // subclass can go on binding its own columns.
    return index;
  }
}
