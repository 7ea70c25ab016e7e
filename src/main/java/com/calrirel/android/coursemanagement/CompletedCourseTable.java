/*
 * Table definition for completed-course assignments: the shared assignment columns plus content
 * completion, test passed and course completion dates, and a foreign key tying the course id to
 * mgr_completed_course.
 */
package com.calrirel.android.coursemanagement;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel.columns.TextColumn;

public class CompletedCourseTable extends AssignmentTable<CompletedCourseAssignment, MgrCompletedCourse>
{
    /**
     * The dates are text columns, so queries such as the loader's window filter compare and sort
     * them as strings.
     */
    public static final TextColumn contentCompletionDateColumn = new TextColumn("content_completion_date");
    public static final TextColumn testPassedDateColumn = new TextColumn("test_passed_date");
    public static final TextColumn courseCompletionDateColumn = new TextColumn("course_completion_date");

    public CompletedCourseTable(String name) {
        super(name);
        addColumns(
                contentCompletionDateColumn,
                testPassedDateColumn,
                courseCompletionDateColumn,
                new ForeignKeyColumn(courseIdColumn, "mgr_completed_course"));
    }

    @Override
    public int bindValues(SQLiteStatement for_statement, CompletedCourseAssignment for_value) {
        int index = super.bindValues(for_statement, for_value);
        // Binding continues from where the assignment columns end, in the order these columns were
        // added; only the test-passed date uses the nullable bind, as it is null when the JSON had
        // no such key.
        bindTimestamp(for_statement, index++, for_value.contentCompletionDate);
        bindNullableTimestamp(for_statement, index++, for_value.testPassedDate);
        bindTimestamp(for_statement, index++, for_value.courseCompletionDate);
        return index;
    }
}
