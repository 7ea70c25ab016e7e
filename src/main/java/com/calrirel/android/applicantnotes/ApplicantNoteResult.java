/*
 * Result for the add-note action: the short constructor carries phase and trigger only, the long
 * one adds response status, HTTP status and app status code.
 */
package com.calrirel.android.applicantnotes;

import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class ApplicantNoteResult extends Result {
    public ApplicantNoteResult(LoadState phase, RefreshTrigger updateTrigger, ApplicantNote result,
            ResponseStatus requestResult, int httpStatus, int appStatusCode) {
        super(phase, updateTrigger, requestResult, httpStatus, appStatusCode);
    }

    public ApplicantNoteResult(LoadState phase, RefreshTrigger updateTrigger) {
        super(phase, updateTrigger);
    }
}
