package com.calrirel.android.recruiter.requisitions;

import android.database.Cursor;

import com.calrirel.android.recruiter.requisition.BaseRequisitionCursor;

/**
 * Typed cursor wrapper passed to the RequisitionDetails constructors. It adds nothing to its base
 * class.
 */
public class RequisitionCursor extends BaseRequisitionCursor {

    public RequisitionCursor(Cursor cursor) {
        super(cursor);
    }
}
