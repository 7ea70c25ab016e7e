/*
 * Milestone categories, stored in the table by ordinal. Reordering or inserting constants changes
 * the meaning of rows already saved.
 */
package com.calrirel.android.calendar;

public enum MilestoneCategory {
    Birthday,
    Business,
    BusinessUnit
}
