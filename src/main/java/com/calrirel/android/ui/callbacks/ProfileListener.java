package com.calrirel.android.ui.callbacks;

import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

/**
 * Handles setting summary, record and loading for the Profile Summary
 */
public interface ProfileListener {
    void setSummary(Result summary);

    /**
     * The record arrives as a RefreshTrigger, not as a Result like the summary.
     */
    void setRecord(RefreshTrigger record);

    void setLoading(boolean flag);
}
