/*
 * Builds the body for adding a source to a requisition: the source text, the change time as an ISO
 * date-time string, and an optional note.
 */
package com.calrirel.android.recruiter.requisitions;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.logging.DateHelper;

import java.util.Date;

public class SourceBody extends RequisitionSyncAction
{
    public SourceBody(String id, String source, Date changeTime, String note)
    {
        super(ApiUrls.getRequisitionSourceUrl(id));
        putField("Source", source);
        putField("ChangedDateTime", DateHelper.formatIsoDateTimeAlias(changeTime));

        // add optional note field
        if (note != null) {
            putField("Note", note);
        }
    }
}
