/*
 * Single shared access point for completed-course assignments stored in
 * mgr_completed_course_assignments. It gives the assignment table base its factories for row
 * objects and column caches, and CompletedCourseTable as its repository. listAssignments returns
 * one course's assignments whose completion date falls on or after a window start.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.datamodel2.common.SortOrder;

import java.util.List;

public final class CompletedCourseAssignments extends AssignmentTableBase<CompletedCourseAssignment, MgrCompletedCourse, CompletedCourseColumns> {
    private final static CompletedCourseAssignments INSTANCE = new CompletedCourseAssignments();

    /**
     * Built with the same table name that the private constructor passes to the base, so both
     * refer to one table.
     */
    public final static CompletedCourseTable table = new CompletedCourseTable("mgr_completed_course_assignments");

    private CompletedCourseAssignments() {
        super("mgr_completed_course_assignments", CourseSortOrder.BY_COMPLETED_DATE);
    }

    public static CompletedCourseAssignments getInstance() {
        return INSTANCE;
    }

    @Override
    protected CompletedCourseAssignment createEntry(Cursor c, MgrCompletedCourse entity, CompletedCourseColumns columns) {
        return new CompletedCourseAssignment(c, entity, columns);
    }

    @Override
    protected CompletedCourseColumns createCache(Cursor c) {
        return new CompletedCourseColumns(c);
    }

    public List<CompletedCourseAssignment> listAssignments(SQLiteDatabase db, MgrCompletedCourse course, CourseSortOrder sortOrder, SortOrder sortDirection, String windowStart) {
        // The two placeholders are bound in order: the course's selector id, then windowStart.
        // Completion dates are text columns, so windowStart must be in the stored timestamp format
        // for the >= test to keep the right rows.
        return queryList(db, course, sortOrder, sortDirection,
                AssignmentTable.courseIdColumn + " =? AND " + CompletedCourseTable.courseCompletionDateColumn + " >=?",
                course.getSelectorId(), windowStart);
    }

    @Override
    public EntityTable<CompletedCourseAssignment> getRepository() {
        return table;
    }
}
