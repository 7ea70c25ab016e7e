/*
 * Loader for one add-note action, keyed by the job application id given to createArgs. Its
 * arguments travel in a Bundle built by createArguments and read back in the constructor; the
 * foreground load queues an AddNoteTask, which later deposits the final result.
 */
package com.calrirel.android.applicantnotes;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;

public class ApplicantNoteTask extends IdLoader<ApplicantNoteResult> {
    private final String notes;
    private final Boolean isPublic;
    private final String businessUnitId;

    public ApplicantNoteTask(Context context, Bundle args) {
        super(context, args);
        this.notes = args.getString("notes");
        // getBoolean yields false when the key is absent, and the value is autoboxed into the
        // Boolean field.
        this.isPublic = args.getBoolean("is_public");
        this.businessUnitId = args.getString("business_unit_id");
    }

    public static Bundle createArguments(String businessUnitId, String jobApplicationId, String note, boolean isPublic) {
        Bundle args = createArgs(jobApplicationId);
        args.putString("notes", note);
        args.putBoolean("is_public", isPublic);
        args.putString("business_unit_id", businessUnitId);
        return args;
    }

    @Override
    public void onForegroundLoad(RefreshTrigger trigger) {
        // entityId is passed where AddNoteTask expects the job application id.
        ApiRequestQueue.getInstance().submit(new AddNoteTask(businessUnitId, entityId, notes, isPublic, this));
    }

    @Override
    public ApplicantNoteResult doLoadInBackground(RefreshTrigger trigger, boolean isLoadRequest) {
        // Returns a progress marker only, SERVER_LOAD_IN_PROGRESS when isLoadRequest is true and
        // IN_PROGRESS otherwise; the real result arrives through depositResult.
        return new ApplicantNoteResult(isLoadRequest ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS,
                RefreshTrigger.FOREGROUND_ACTION);
    }
}
