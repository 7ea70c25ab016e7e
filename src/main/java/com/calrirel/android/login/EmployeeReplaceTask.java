/*
 * Fetches one employee by ID and replaces that employee's stored data off the calling thread.
 * ItemSyncTask runs the request and passes its result to replaceItem. replaceItem posts the
 * repository write to the background queue and notifies observers after the write.
 */
package com.calrirel.android.login;

import android.util.Log;

import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.model.status.UserRequest;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.logging.Log2;

public class EmployeeReplaceTask extends ItemSyncTask<UserRequest> {
    private final String userId;
    private final LoadReason trigger;

    public EmployeeReplaceTask(String employeeId, LoadReason trigger) {
        super(new UserRequest(employeeId));
        userId = employeeId;
        this.trigger = trigger;
    }

    @Override
    public void onAppUpdateRequired() {
        // Here observers are notified right after the cancel on the current thread, not through
        // the background queue.
        EmployeeRepository.getInstance().cancelRefresh();
        notifyChanged();
    }

    @Override
    protected void replaceItem(final RefreshResult response) {
        // The write and notifyChanged run later on the background queue, so replaceItem returns
        // before the repository changes.
        BackgroundQueue.backgroundQueue.post(new Runnable() {
            @Override
            public void run() {
                if (Log2.isLevelEnabled(Log.VERBOSE)) {
                    Log2.logLong("BKGND: EmployeeRepository replaceAllEntities");
                }

                EmployeeRepository.getInstance().replaceAllForSelector(userId, response, request.getItems(), trigger);
                notifyChanged();
            }
        });
    }
}
