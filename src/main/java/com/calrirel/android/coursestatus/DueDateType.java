package com.calrirel.android.coursestatus;

import android.util.Log;

import com.calrirel.android.logging.Log2;

/**
 * fromValue decodes by ordinal, so inserting or reordering constants changes what stored integers
 * mean; 0 is Unknown and 7 is ByDateDeterminedByRule.
 */
public enum DueDateType {
    /**
     * The due date type is unknown.
     */
    Unknown,

    /**
     * This course has no due date.
     */
    NoDueDate,

    BySpecifiedCompletionDate,

    /**
     * The due date is the hire date
     */
    ByHireDate,

    ByThreeDaysAfterHire,

    ByOneWeekAfterHire,

    ByOneMonthAfterHire,

    ByDateDeterminedByRule;

    /**
     * Any negative or out-of-range value decodes as Unknown.
     */
    public static DueDateType fromValue(int value) {
        try {
            return DueDateType.values()[value];
        } catch (ArrayIndexOutOfBoundsException e) {
            if (Log2.isLevelEnabled(Log.ERROR)) {
                Log2.logVerbose("Invalid DueDateType value: " + value);
            }
            return Unknown;
        }
    }
}
