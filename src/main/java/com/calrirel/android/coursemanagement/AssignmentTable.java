/*
 * Defines the SQLite table shape shared by assignment kinds: six assignment columns registered
 * after the base id columns, and how an assignment's fields are bound into a statement. Subclasses
 * add their own columns and continue binding at the index this class returns.
 */
package com.calrirel.android.coursemanagement;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class AssignmentTable<T extends AssignmentBase<P>, P extends AssignmentRecord> extends IdTable<T> {
    public static final PrefixedTextColumn courseIdColumn = new PrefixedTextColumn("course_id");
    public static final PrefixedTextColumn personIdColumn = new PrefixedTextColumn("person_id");
    public static final PrefixedTextColumn personFirstNameColumn = new PrefixedTextColumn("person_first_name");
    public static final PrefixedTextColumn personLastNameColumn = new PrefixedTextColumn("person_last_name");
    public static final LongColumn courseStatusColumn = new LongColumn("course_status");
    public static final PrefixedTextColumn dueDateColumn = new PrefixedTextColumn("due_date");

    public AssignmentTable(String name) {
        super(name);
        // The columns are added in the same order bindValues binds them, which matters because
        // statement parameters are positional.
        addColumns(
                courseIdColumn,
                personIdColumn,
                personFirstNameColumn,
                personLastNameColumn,
                dueDateColumn,
                courseStatusColumn);
    }

    @Override
    public int bindValues(SQLiteStatement for_statement, T assignment) {
        // The superclass binds its own columns and returns the next free parameter index; each
        // bind below advances it by one, and the final value is returned so subclasses can
        // continue.
        int index = super.bindValues(for_statement, assignment);
        for_statement.bindString(index++, assignment.courseId);
        for_statement.bindString(index++, assignment.personId);
        for_statement.bindString(index++, assignment.personFirstName);
        for_statement.bindString(index++, assignment.personLastName);
        // The due date is written zero-padded, so a missing date parsed as 0, 0, 0 becomes
        // "0000-00-00"; the padding also lets due dates sort correctly as text in CourseLoader and
        // matches the offsets the constructors parse.
        for_statement.bindString(index++, String.format("%04d-%02d-%02d", assignment.dueYear, assignment.dueMonth, assignment.dueDay));
        // The status is stored as its enum ordinal.
        for_statement.bindLong(index++, assignment.courseStatus.ordinal());
        return index;
    }
}
