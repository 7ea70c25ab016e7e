/*
 * Recruiter-package subtype of the shared requisition cursor that adds nothing beyond wrapping the
 * given Cursor.
 */
package com.calrirel.android.recruiter.requisitions;

import android.database.Cursor;


public class RequisitionCursor extends com.calrirel.android.requisition.RequisitionCursor {

    public RequisitionCursor(Cursor cursor) {
        super(cursor);
    }
}
