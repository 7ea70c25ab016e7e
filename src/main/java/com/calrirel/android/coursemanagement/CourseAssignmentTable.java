/*
 * Singleton table for per-course assignment rows, listing the assignments of one course sorted by
 * the caller's order with due date as the secondary key.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.datamodel2.common.SortOrder;

import java.util.List;

public final class CourseAssignmentTable extends
        AssignmentTableBase<CourseAssignment, MgrCourse, AssignmentColumns> {
    public static final CourseTable TABLE = new CourseTable("mgr_course_assignments");
    private static final CourseAssignmentTable INSTANCE = new CourseAssignmentTable();

    private CourseAssignmentTable() {
        // BY_DUE_DATE becomes the secondary key after name sorts in queryList.
        super("mgr_course_assignments", CourseSortOrder.BY_DUE_DATE);
    }

    public static CourseAssignmentTable getInstance() {
        return INSTANCE;
    }

    @Override
    protected CourseAssignment createEntry(Cursor cursor, MgrCourse parent, AssignmentColumns c) {
        return new CourseAssignment(cursor, parent, c);
    }

    /**
     * Supplies the cache that loadCache casts to AssignmentColumns.
     */
    @Override
    protected AssignmentColumns createCache(Cursor cursor) {
        return new AssignmentColumns(cursor);
    }

    /**
     * Filters rows by the course ID column equal to the course's selector ID.
     */
    public List<CourseAssignment> listForOwner(SQLiteDatabase dbh, MgrCourse courseSummary,
            CourseSortOrder sortOrder, SortOrder sortDirection) {
        return queryList(dbh, courseSummary, sortOrder, sortDirection,
                AssignmentTable.courseIdColumn + "=?", courseSummary.getSelectorId());
    }

    @Override
    public EntityTable<CourseAssignment> getRepository() {
        return TABLE;
    }
}
