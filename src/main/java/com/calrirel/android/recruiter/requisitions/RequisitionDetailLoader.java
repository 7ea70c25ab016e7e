/*
 * Serves one requisition's details from the local requisition table without a network call. It
 * reports a completed status with HTTP 200, or marks the result not found.
 */
package com.calrirel.android.recruiter.requisitions;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.ServerLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.network.ResponseStatus;

import java.net.HttpURLConnection;

public class RequisitionDetailLoader
        extends ServerLoader<RequisitionDetails, RequisitionRepository, RequisitionDetailResult> {

    public RequisitionDetailLoader(Context context, Bundle args) {
        super(context, args, RequisitionRepository.getInstance());
    }

    @Override
    protected RequisitionDetailResult fetchEntity(String id, RefreshTrigger origin) {
        // The success status is built before the lookup because no request is made; only the
        // not-found flag marks a miss.
        RequisitionDetailResult result = new RequisitionDetailResult(new SyncStatus(LoadState.COMPLETE,
                RefreshTrigger.FOREGROUND_ACTION, ResponseStatus.OK, HttpURLConnection.HTTP_OK, 0), origin);
        result.requisition = RequisitionTable.instance.findRequisition(entityId);
        if (result.requisition == null) {
            // On a miss, requisition stays null and the result is flagged not found, so callers
            // must check before using requisition.
            result.setNotFound();
        }

        return result;
    }
}
