/*
 * Syncs the list of shift offers returned for an offer id. When the request finishes, replaceItem
 * hands the parsed items to the repository on the background queue. notifyChanged runs after that
 * write inside the same runnable, so listeners are notified only once the replacement has run.
 */
package com.calrirel.android.g.shiftoffer;

import android.util.Log;

import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.login.ItemSyncTask;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.logging.Log2;

public class ShiftOfferReplaceTask extends ItemSyncTask<ShiftOfferRequest> {
    private final String offerId;
    private final LoadReason reason;

    public ShiftOfferReplaceTask(String offerId, LoadReason reason) {
        super(new ShiftOfferRequest(offerId));
        this.offerId = offerId;
        this.reason = reason;
    }

    @Override
    public void onAppUpdateRequired() {
        // An app-update demand cancels the repository refresh and still notifies listeners, as on
        // success.
        ShiftOfferRepository.getInstance().cancelRefresh();
        notifyChanged();
    }

    @Override
    protected void replaceItem(final RefreshResult result) {
        BackgroundQueue.backgroundQueue.post(new Runnable() {
            @Override
            public void run() {
                if (Log2.isLevelEnabled(Log.VERBOSE)) {
                    Log2.logLong("BKGND: MgrShiftOfferRepository replaceAllEntities");
                }
                ShiftOfferRepository.getInstance().replaceAllForSelector(offerId, result, request.getItems(), reason);
                notifyChanged();
            }
        });
    }
}
