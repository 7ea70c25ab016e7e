/*
 * Sync task that loads job applications for one selector through JobApplicationJsonLoader and
 * replaces the stored set for that selector. The repository write runs on the background queue,
 * and listeners are notified after it.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.util.Log;

import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.login.ItemSyncTask;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.logging.Log2;

public class ManagerJobApplicationsRefresh extends
        ItemSyncTask<JobApplicationJsonLoader> {

    private final String selector;
    private final LoadReason callback;

    @Override
    public void onAppUpdateRequired() {
        // When an app update is required, the repository refresh is cancelled, and listeners are
        // notified anyway.
        ManagerJobApplicationRepository.getInstance().cancelRefresh();
        notifyChanged();
    }

    protected ManagerJobApplicationsRefresh(final String selector, final LoadReason callback) {
        super(new JobApplicationJsonLoader(selector));
        this.selector = selector;
        this.callback = callback;
    }

    @Override
    protected void replaceItem(final RefreshResult refreshResult) {
        BackgroundQueue.backgroundQueue.post(new Runnable() {
            @Override
            public void run() {
                if (Log2.isLevelEnabled(Log.VERBOSE)) {
                    Log2.logLong("BKGND: ManagerJobApplicationRepository update");
                }
                // Passes on the selector and callback captured at construction, together with the
                // items the loader parsed.
                ManagerJobApplicationRepository.getInstance().replaceAllForSelector(
                        selector, refreshResult, request.getItems(), callback);
                // Runs inside the posted task, after the replace, so listeners see the updated
                // store.
                notifyChanged();
            }
        });
    }
}
