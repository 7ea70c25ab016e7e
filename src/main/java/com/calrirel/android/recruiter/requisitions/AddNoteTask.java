/*
 * Foreground action that submits an AddNoteRequest to the shared API queue, using the entity id,
 * notes and change time held by RequisitionAction.
 */
package com.calrirel.android.recruiter.requisitions;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.RefreshTrigger;

public class AddNoteTask extends RequisitionAction {

    public AddNoteTask(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public void onForegroundLoad(RefreshTrigger trigger) {
        // The task passes itself as the listener, so the request's result is reported back to this
        // action.
        ApiRequestQueue.getInstance().submit(new AddNoteRequest(entityId, notes, changedDateTime, this));
    }
}
