/*
 * Resolves the cursor column indices for the two update-time fields and the sync status columns
 * once, so each state built from a row reads by index. A field absent from the cursor gets index
 * -1.
 */
package com.calrirel.android.recruiter.applicant;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.StatusColumnIndices;

public class RequisitionApplicantsStateColumns extends CursorColumns
{
    public final int lastUpdateTimeIndex;
    public final int lastSuccessfulUpdateTimeIndex;
    public final StatusColumnIndices metadata;

    public RequisitionApplicantsStateColumns(Cursor c)
    {
        super(c);

        lastUpdateTimeIndex = c.getColumnIndex(RequisitionApplicantsStateSchema.lastUpdateTimeField.name);
        lastSuccessfulUpdateTimeIndex = c.getColumnIndex(RequisitionApplicantsStateSchema.lastSuccessfulUpdateTimeField.name);
        metadata = new StatusColumnIndices(c);
    }
}
