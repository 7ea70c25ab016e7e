/*
 * Builds the body for posting a note to a requisition's note URL: the note text plus the change
 * time formatted as an ISO date-time string.
 */
package com.calrirel.android.recruiter.requisitions;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.logging.DateHelper;

import java.util.Date;

public class NoteBody extends RequisitionSyncAction
{
    public NoteBody(String id, String note, Date changeDate)
    {
        super(ApiUrls.getRequisitionNoteUrl(id));
        putField("Note", note);
        putField("ChangedDateTime", DateHelper.formatIsoDateTimeAlias(changeDate));
    }
}
