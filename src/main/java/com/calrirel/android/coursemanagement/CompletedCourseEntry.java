/*
 * One row of a person's completed course list as built by CompletedCourseLoader, pairing course
 * details with the assignment's completion date.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.appstate.DateUtils;

import java.util.Date;

public class CompletedCourseEntry extends Entity {
    public final String title;
    public final String description;
    public final boolean hasTest;
    public final Date completionDate;

    public CompletedCourseEntry(Cursor c, CompletedCourseEntryColumns cols) {
        // The entity id is the completed course's id from the joined course table, not the
        // assignment row's id.
        super(c.getString(cols.completedCourseIdIndex));
        title = c.getString(cols.titleIndex);
        description = c.getString(cols.descriptionIndex);
        // Any nonzero stored value counts as having a test.
        hasTest = c.getInt(cols.hasTestIndex) != 0;
        completionDate = DateUtils.parseNullableDate(c.getString(cols.courseCompletionDateIndex));
    }
}
