/*
 * Sort keys for course lists, by date, title, name order or overdue count.
 */
package com.calrirel.android.coursestatus;

public enum CourseSortOrder {
    BY_DUE_DATE,
    BY_COMPLETED_DATE,
    BY_COURSE_TITLE,
    BY_FIRST_LAST,
    BY_LAST_FIRST,
    BY_NUMBER_OVERDUE
}
