/*
 * Load-state result for a conflict check, with an optional note.
 */
package com.calrirel.android.roster;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

/** Conflict information. */
public class ConflictResult extends Result {
    public ConflictResult(LoadState loading, RefreshTrigger refreshTrigger) {
        super(loading, refreshTrigger);
    }

    public ConflictResult(LoadState loading, RefreshResult result,
                          RefreshTrigger refreshTrigger, String note) {
        super(loading, result, refreshTrigger);
        this.note = note;
    }

    /**
     * Set only by the four-argument constructor, and stays null for results built with the
     * two-argument one.
     */
    public String note;
}
