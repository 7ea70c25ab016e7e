/*
 * Finds, once per cursor, the column index of every Shift field, so Shift's cursor constructor can
 * read by index instead of by name. An optional prefix is put before every column name, for
 * queries whose columns carry a prefix.
 */
package com.calrirel.android.model.offer;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

/**
 * Maintains column indexes for all the fields in a Shift.
 */
public class ShiftColumnIndexes extends CursorColumns {

    /**
     * Each index is -1 when the cursor has no column with that name, as Android's getColumnIndex
     * returns for a missing name.
     */
    public final int statusIndex;
    public final int shiftIdIndex;
    public final int shiftKeyIndex;
    public final int firstNameIndex;
    public final int lastNameIndex;
    public final int personIdIndex;
    public final int hasPhotoIndex;
    public final int jobTitleIndex;
    public final int jobCodeIndex;
    public final int businessUnitIdIndex;
    public final int shiftStartDateIndex;
    public final int shiftEndDateIndex;
    public final int earlyOutCloseIndex;
    public final int submittedDateIndex;
    public final int shiftStartDayLocalIndex;
    public final int submittedDayLocalIndex;
    public final int notesIndex;
    public final int expiredIndex;
    public final int tasksIndex;

    public ShiftColumnIndexes(Cursor cursor) {
        // No prefix, so the plain column names are looked up.
        this(cursor, "");
    }

    public ShiftColumnIndexes(Cursor cursor, String namePrefix) {
        // The same prefix is passed to the base class, so its indexes follow the same naming.
        super(cursor, namePrefix);
        // Each lookup joins the prefix with the column's string form, which must match the
        // cursor's column name exactly.
        statusIndex = cursor.getColumnIndex(namePrefix + ShiftTable.STATUS);
        shiftIdIndex = cursor.getColumnIndex(namePrefix + ShiftTable.SHIFT_ID);
        shiftKeyIndex = cursor.getColumnIndex(namePrefix + ShiftTable.SHIFT_KEY);
        firstNameIndex = cursor.getColumnIndex(namePrefix + ShiftTable.FIRST_NAME);
        lastNameIndex = cursor.getColumnIndex(namePrefix + ShiftTable.LAST_NAME);
        personIdIndex = cursor.getColumnIndex(namePrefix + ShiftTable.PERSON_ID);
        hasPhotoIndex = cursor.getColumnIndex(namePrefix + ShiftTable.HAS_PHOTO);
        jobTitleIndex = cursor.getColumnIndex(namePrefix + ShiftTable.JOB_TITLE);
        jobCodeIndex = cursor.getColumnIndex(namePrefix + ShiftTable.JOB_CODE);
        businessUnitIdIndex = cursor.getColumnIndex(namePrefix + ShiftTable.BUSINESS_UNIT_ID);
        shiftStartDateIndex = cursor.getColumnIndex(namePrefix + ShiftTable.SHIFT_START_DATE);
        shiftEndDateIndex = cursor.getColumnIndex(namePrefix + ShiftTable.SHIFT_END_DATE);
        earlyOutCloseIndex = cursor.getColumnIndex(namePrefix + ShiftTable.EARLY_OUT_CLOSE);
        submittedDateIndex = cursor.getColumnIndex(namePrefix + ShiftTable.SUBMITTED_DATE);
        shiftStartDayLocalIndex = cursor.getColumnIndex(namePrefix + ShiftTable.SHIFT_START_DAY_LOCAL);
        submittedDayLocalIndex = cursor.getColumnIndex(namePrefix + ShiftTable.SUBMITTED_DAY_LOCAL);
        notesIndex = cursor.getColumnIndex(namePrefix + ShiftTable.NOTES);
        expiredIndex = cursor.getColumnIndex(namePrefix + ShiftTable.EXPIRED);
        tasksIndex = cursor.getColumnIndex(namePrefix + ShiftTable.TASKS);
    }
}
