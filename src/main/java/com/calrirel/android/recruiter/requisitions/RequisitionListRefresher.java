/*
 * Syncs the requisition list for one selector through ItemSyncTask using a RequisitionListRequest.
 * When a result arrives, replaceItem moves work onto the background queue and replaces every
 * repository entry for that selector. It uses the returned requisitions, or null when no payload
 * came back, and then notifies change listeners. If an app update is required, the repository
 * refresh is cancelled and listeners are notified at once.
 */
package com.calrirel.android.recruiter.requisitions;

import android.util.Log;

import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.login.ItemSyncTask;
import com.calrirel.android.logging.Log2;

import java.util.List;

public class RequisitionListRefresher extends ItemSyncTask<RequisitionListRequest> {

    private final String requisitionId;
    private final LoadReason reason;

    public RequisitionListRefresher(String requisitionId, LoadReason reason) {

        // The same requisitionId value is given to the request as its url and later used as the
        // selector for replacing entries.
        super(new RequisitionListRequest(requisitionId));
        this.requisitionId = requisitionId;
        this.reason = reason;
    }

    @Override
    public void onAppUpdateRequired() {

        // cancel any updates in progress and finish task
        RequisitionRepository.getInstance().cancelRefresh();
        // Notifying here finishes the task even though nothing was loaded.
        notifyChanged();
    }

    @Override
    protected void replaceItem(final RefreshResult result) {

        // load data and do replace on background thread
        BackgroundQueue.backgroundQueue.post(new Runnable() {
            @Override
            public void run() {
                if (Log2.isLevelEnabled(Log.VERBOSE)) {
                    Log2.logLong("BKGND: RecruiterRequisitionsRepository update");
                }

                final List<RequisitionDetails> requisitions;

                // on success, use the generated list of items
                if (request.getPayload() != null) {
                    requisitions = request.getPayload().requisitions;

                    // otherwise no results were returned
                } else {
                    requisitions = null;
                }

                // replace all with new result set
                RequisitionRepository.getInstance().replaceAllForSelector(requisitionId, result, requisitions,
                        reason);

                // Listeners are notified only after the replace completes, so they observe the new
                // data.
                notifyChanged();
            }
        });
    }
}
