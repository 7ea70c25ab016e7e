/*
 * Immutable milestone value: an employee, a date split into year, month and day, an occurrence
 * number, a category and a type. One constructor builds a new record with a random UUID id. The
 * other reads a stored row, splitting its yyyy-mm-dd text and mapping stored ordinals back to enum
 * constants.
 */
package com.calrirel.android.calendar;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.Entity;

import java.util.UUID;

public class MilestoneRecord extends Entity {

    public final String employeeId;
    public final int year;
    public final int month;
    public final int day;
    public final int occurrence;
    public final MilestoneCategory category;
    public final MilestoneType type;

    public MilestoneRecord(
            String employeeId,
            int year, int month, int day,
            int occurrence,
            MilestoneCategory category,
            MilestoneType type) {
        // A fresh random id is generated on each call, so building the same milestone twice gives
        // two distinct entities.
        super(UUID.randomUUID().toString());
        this.employeeId = employeeId;
        this.year = year;
        this.month = month;
        this.day = day;
        this.occurrence = occurrence;
        this.category = category;
        this.type = type;
    }

    public MilestoneRecord(
            Cursor cursor,
            MilestoneColumnIndexes indexes) {
        super(cursor, indexes);
        employeeId = cursor.getString(indexes.employeeIdColumnIndex);
        String dateText = cursor.getString(indexes.dateColumnIndex);
        // The parsers read fixed offsets 0, 5 and 8, which match the %04d-%02d-%02d text that
        // MilestoneTable writes.
        year = DateFields.parseYearAt0(dateText);
        month = DateFields.parseMonthAt5(dateText);
        day = DateFields.parseDayAt8(dateText);
        occurrence = cursor.getInt(indexes.occurrenceColumnIndex);
        // Category and type are stored as ordinals. A value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        category = MilestoneCategory.values()[cursor.getInt(
                indexes.categoryColumnIndex)];
        type = MilestoneType.values()[cursor.getInt(indexes.typeColumnIndex)];
    }

}
