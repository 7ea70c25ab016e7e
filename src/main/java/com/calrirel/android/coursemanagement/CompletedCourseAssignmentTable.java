/*
 * Table definition for the completed-course assignment table, whose four columns the
 * completed-course loader selects qualified by table name.
 */
package com.calrirel.android.coursemanagement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.Table;

public class CompletedCourseAssignmentTable extends Table {
    /**
     * Shared instance the loader uses for its qualified column list.
     */
    public static final CompletedCourseAssignmentTable INSTANCE = new CompletedCourseAssignmentTable();

    public CompletedCourseAssignmentTable() {
        super("mgr_completed_course_assignments");
        addColumns(IdTable.idColumn, AssignmentTable.personIdColumn,
                AssignmentTable.personFirstNameColumn, AssignmentTable.personLastNameColumn);
    }
}
