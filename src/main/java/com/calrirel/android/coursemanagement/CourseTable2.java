/*
 * Table for manager courses, adding nothing to its base table.
 */
package com.calrirel.android.coursemanagement;

public class CourseTable2 extends MgrCourseTableBase<MgrCourse> {

    public CourseTable2(String name) {
        super(name);
    }
}
