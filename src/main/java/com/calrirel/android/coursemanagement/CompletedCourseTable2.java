/*
 * Table for completed courses, adding nothing to its base table.
 */
package com.calrirel.android.coursemanagement;

public class CompletedCourseTable2 extends MgrCourseTableBase<MgrCompletedCourse> {

    public CompletedCourseTable2(String name) {
        super(name);
    }
}
