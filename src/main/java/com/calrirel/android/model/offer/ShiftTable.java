/*
 * Column schema shared by shift tables, generic over the Shift subtype and reusable under any
 * table name. The constructor registers columns in one order, and bindValues binds an item's
 * fields in that same order after the base id columns. It then returns the next free index, so
 * subclasses can append their own columns.
 */
package com.calrirel.android.model.offer;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.TextColumn;

/**
 * Defines a table that represents an open shift available for claiming,
 * or a shift for which a claiming request has been submitted.
 */
public class ShiftTable<E extends Shift> extends IdTable<E> {

    // ==========================================================
    // Constants
    // ==========================================================

    public static final LongColumn STATUS = new LongColumn("status");
    /**
     * Holds the item's openShiftKey, not a separate shift id.
     */
    public static final PrefixedTextColumn SHIFT_ID = new PrefixedTextColumn("shift_id");
    public static final PrefixedTextColumn SHIFT_KEY = new PrefixedTextColumn("shift_key");
    public static final PrefixedTextColumn PERSON_ID = new PrefixedTextColumn("person_id");
    public static final PrefixedTextColumn FIRST_NAME = new PrefixedTextColumn("first_name");
    public static final PrefixedTextColumn LAST_NAME = new PrefixedTextColumn("last_name");
    public static final IntegerColumn HAS_PHOTO = new IntegerColumn("has_photo");
    public static final PrefixedTextColumn JOB_TITLE = new PrefixedTextColumn("job_title");
    public static final PrefixedTextColumn JOB_CODE = new PrefixedTextColumn("job_code");
    public static final PrefixedTextColumn BUSINESS_UNIT_ID = new PrefixedTextColumn("business_unit_id");
    public static final TextColumn SHIFT_START_DATE = new TextColumn("shift_start_date");
    public static final TextColumn SHIFT_END_DATE = new TextColumn("shift_end_date");
    public static final IntegerColumn EARLY_OUT_CLOSE = new IntegerColumn("early_out_close");
    public static final TextColumn SUBMITTED_DATE = new TextColumn("submitted_date");
    public static final PrefixedTextColumn SHIFT_START_DAY_LOCAL =
        new PrefixedTextColumn("shift_start_day_local");
    public static final PrefixedTextColumn SUBMITTED_DAY_LOCAL =
        new PrefixedTextColumn("submitted_day_local");
    public static final PrefixedTextColumn NOTES = new PrefixedTextColumn("notes");
    public static final IntegerColumn EXPIRED = new IntegerColumn("expired");
    public static final PrefixedTextColumn TASKS = new PrefixedTextColumn("tasks");

    // ==========================================================
    // Constructors
    // ==========================================================

    public ShiftTable(String tableName) {
        // The table name comes from the caller, so several tables can share this schema.
        super(tableName);
        // This order differs from the order of the constants above. bindValues follows this list,
        // so any change here must be made there too.
        addColumns(
            SHIFT_ID,
            SHIFT_KEY,
            STATUS,
            PERSON_ID,
            FIRST_NAME,
            LAST_NAME,
            HAS_PHOTO,
            JOB_TITLE,
            JOB_CODE,
            BUSINESS_UNIT_ID,
            SHIFT_START_DATE,
            SHIFT_END_DATE,
            EARLY_OUT_CLOSE,
            SUBMITTED_DATE,
            SHIFT_START_DAY_LOCAL,
            SUBMITTED_DAY_LOCAL,
            NOTES,
            TASKS,
            EXPIRED
        );
    }

    // ==========================================================
    // Binding
    // ==========================================================

    public int bindValues(SQLiteStatement stmt, E item) {
        // The base call returns the next free index. If it returned 2, the 19 shift columns would
        // bind at 2 through 20 and the method would return 21.
        int ix = super.bindValues(stmt, item);
        // bindNullableString is used only for openShiftKey, jobCode, notes and tasks. The other
        // string fields go through bindString, which throws on null in Android.
        bindNullableString(stmt, ix++, item.openShiftKey);
        stmt.bindString(ix++, item.shiftKey);
        // The ordinal is stored and later read back by Shift's cursor constructor with
        // values()[...].
        stmt.bindLong(ix++, item.status.ordinal());
        stmt.bindString(ix++, item.personId);
        stmt.bindString(ix++, item.firstName);
        stmt.bindString(ix++, item.lastName);
        bindBoolean(stmt, ix++, item.hasPhoto);
        stmt.bindString(ix++, item.jobTitle);
        bindNullableString(stmt, ix++, item.jobCode);
        stmt.bindString(ix++, item.businessUnitId);
        // All three dates are written through bindTimestamp. The cursor path reads them back with
        // parseNullableDate.
        bindTimestamp(stmt, ix++, item.shiftStart);
        bindTimestamp(stmt, ix++, item.shiftEnd);
        bindBoolean(stmt, ix++, item.earlyOutClose);
        bindTimestamp(stmt, ix++, item.createdDate);
        // Both local-day strings must be set before binding, because bindString does not accept
        // null.
        stmt.bindString(ix++, item.shiftStartDayLocal);
        stmt.bindString(ix++, item.submittedDayLocal);
        bindNullableString(stmt, ix++, item.notes);
        bindNullableString(stmt, ix++, item.tasks);
        bindBoolean(stmt, ix++, item.expired);
        // The returned index follows the last column, EXPIRED.
        return ix;
    }
}
