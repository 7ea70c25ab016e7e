/*
 * Syncs a source entry for a requisition, with an optional note and a change time, and reports
 * results to the listener.
 */
package com.calrirel.android.recruiter.requisitions;

import com.calrirel.android.datamodel2.common.IdLoader;

import java.util.Date;

public class AddSourceRequest extends RequisitionSyncTask<SourceBody> {

    public AddSourceRequest(String id, String source, String note, IdLoader<RequisitionActionResult> listener,
                            Date changeTime) {
        // Arguments are reordered here because SourceBody takes the change time before the note.
        super(new SourceBody(id, source, changeTime, note), listener);
    }
}
