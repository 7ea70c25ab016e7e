/*
 * Result that carries one requisition's details together with the refresh status and the origin
 * that triggered the load.
 */
package com.calrirel.android.recruiter.requisitions;

import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class RequisitionDetailResult extends Result {

    public RequisitionDetails requisition;

    public RequisitionDetailResult(RefreshResult refreshResult, RefreshTrigger origin) {
        super(refreshResult, origin);
    }
}
