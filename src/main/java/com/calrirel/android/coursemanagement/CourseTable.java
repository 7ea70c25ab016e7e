/*
 * Table definition for current course assignments: the shared assignment columns plus a foreign
 * key from the course id to mgr_course.
 */
package com.calrirel.android.coursemanagement;

import com.calrirel.android.datamodel.columns.ForeignKeyColumn;

public class CourseTable extends AssignmentTable<CourseAssignment, MgrCourse>
{
    public CourseTable(String name) {
        super(name);
        addColumns(new ForeignKeyColumn(courseIdColumn, "mgr_course"));
    }
}
