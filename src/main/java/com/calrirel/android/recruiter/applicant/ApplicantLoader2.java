/*
 * Loads one applicant by id for the server-backed loader base. It wraps RequisitionRepository's
 * current load state and the refresh trigger in an ApplicantModel, then fills the model from the
 * local applicant table.
 */
package com.calrirel.android.recruiter.applicant;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.recruiter.requisitions.RequisitionDetails;
import com.calrirel.android.recruiter.requisitions.RequisitionRepository;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.ServerLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class ApplicantLoader2 extends ServerLoader<RequisitionDetails, RequisitionRepository, ApplicantModel>
{
    public ApplicantLoader2(Context context, Bundle args)
    {
        super(context, args, RequisitionRepository.getInstance());
    }

    @Override
    protected ApplicantModel fetchEntity(String entityId, RefreshTrigger trigger)
    {
        // The status is taken from the requisition repository, not from the applicant table.
        SyncStatus result = repository.getLoadState();
        ApplicantModel requisitionDetails = new ApplicantModel(result, trigger);
        DatabaseHelper helper = DatabaseHelper.getInstance();

        helper.getReadableDatabase();
        try {
            final ApplicantRecord applicantRecord = ApplicantRepository.instance.findById(entityId);
            if (applicantRecord != null) {
                requisitionDetails.applicant = applicantRecord;
            } else {
                // A missing row marks the model as not found instead of returning null, so callers
                // get a model back either way.
                requisitionDetails.setNotFound();
            }
        } finally {
            // Closed in finally, so the helper is released even if the lookup throws.
            helper.close();
        }

        return requisitionDetails;
    }
}
