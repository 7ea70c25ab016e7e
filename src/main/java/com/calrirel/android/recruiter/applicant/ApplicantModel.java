/*
 * Result for one applicant: the refresh result and trigger, plus the ApplicantRecord, which stays
 * null when the applicant was not found.
 */
package com.calrirel.android.recruiter.applicant;

import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class ApplicantModel extends Result
{
    public ApplicantRecord applicant;

    public ApplicantModel(RefreshResult result, RefreshTrigger trigger)
    {
        super(result, trigger);
    }
}
