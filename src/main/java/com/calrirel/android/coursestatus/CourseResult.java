/*
 * Course progress states decoded from their ordinal integer.
 */
package com.calrirel.android.coursestatus;

import android.util.Log;

import com.calrirel.android.logging.Log2;

public enum CourseResult {

    NotStarted, InProgress, Incomplete, Complete;


    /**
     * Indexes values() by ordinal, so 3 gives Complete; any value outside 0 to 3, such as -1 or 7,
     * falls back to NotStarted.
     */
    public static CourseResult fromValue(int value) {
        try {
            return CourseResult.values()[value];
        } catch (ArrayIndexOutOfBoundsException e) {
            if (Log2.isLevelEnabled(Log.ERROR)) {
                Log2.logVerbose("Invalid CourseResult value: " + value);
            }
            return CourseResult.NotStarted;
        }
    }
}
