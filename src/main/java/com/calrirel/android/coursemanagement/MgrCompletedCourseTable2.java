/*
 * Table definition for rows named "mgr_completed_course", exposed as the singleton INSTANCE.
 * createCache builds a CompletedCourseRow column cache from a cursor, and loadCache is
 * synchronized and returns that narrower type. getRepository hands out a separate
 * CompletedCourseTable2 bound to the same table name.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.EntityTable;

public class MgrCompletedCourseTable2 extends EntityTable<MgrCompletedCourse, com.calrirel.android.datamodel2.common.CursorColumns> {
    private MgrCompletedCourseTable2() {
        super("mgr_completed_course", CompletedCourseAssignments.getInstance());
    }

    public final static MgrCompletedCourseTable2 INSTANCE = new MgrCompletedCourseTable2();

    @Override
    protected CompletedCourseRow createCache(Cursor c) {
        return new CompletedCourseRow(c);
    }

    @Override
    public synchronized CompletedCourseRow loadCache(Cursor cursor) {
        // The cast relies on the base loadCache returning a CompletedCourseRow.
        return (CompletedCourseRow) super.loadCache(cursor);
    }

    public final static CompletedCourseTable2 completedCourseTable = new CompletedCourseTable2("mgr_completed_course");

    @Override
    public com.calrirel.android.datamodel.columns.EntityTable<MgrCompletedCourse> getRepository() {
        return completedCourseTable;
    }
}
