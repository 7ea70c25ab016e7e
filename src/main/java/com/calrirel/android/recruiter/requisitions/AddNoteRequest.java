/*
 * Sends a note for a requisition to the server. The id, note and change time become a NoteBody,
 * and results go to the listener.
 */
package com.calrirel.android.recruiter.requisitions;

import com.calrirel.android.datamodel2.common.IdLoader;

import java.util.Date;

public class AddNoteRequest extends RequisitionSyncTask<NoteBody> {

    public AddNoteRequest(String id, String note, Date changeTime, IdLoader<RequisitionActionResult> listener) {
        super(new NoteBody(id, note, changeTime), listener);
    }
}
