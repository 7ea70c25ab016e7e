/*
 * Singleton repository for job applications, backed by ManagerJobApplicationTable. createRequest
 * queues a ManagerJobApplicationsRefresh on the API queue and returns it. That refresh later hands
 * the fetched items back to this repository. The repository also supplies the backoff timer for
 * its refresh action, the permission covering this data, and a name.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.TableProvider;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.datamodel2.common.TypedRepository;
import com.calrirel.android.business.EmployeePermission;

public class ManagerJobApplicationRepository extends TypedRepository<JobApplication>
        implements TableProvider {
    private static ManagerJobApplicationRepository instance;

    protected ManagerJobApplicationRepository() {
        super(ManagerJobApplicationTable.INSTANCE);
    }

    /**
     * Synchronized so that concurrent first calls create and load only one instance. The instance
     * field is set only after openAndLoad returns.
     */
    public synchronized static ManagerJobApplicationRepository getInstance() {
        if (instance == null) {
            instance = EntityRepository.openAndLoad(new ManagerJobApplicationRepository());
        }
        return instance;
    }

    @Override
    public BackoffTimer getTable(final SQLiteDatabase database) {
        // Builds a new timer on each call, tied to the ManagerJobApplicationsRefresh timer action.
        return new BackoffTimer(
                database, TimerReceiver.TimerAction.ManagerJobApplicationsRefresh);
    }

    @Override
    public LoginFlow createRequest(final String selector, final LoadReason callback,
            final boolean isHighPriority) {
        final ApiRequestQueue apiRequestQueue = ApiRequestQueue.getInstance();
        final ManagerJobApplicationsRefresh refresh = new ManagerJobApplicationsRefresh(selector, callback);
        // isHighPriority is passed to the queue as its flag, and the same refresh object is
        // returned to the caller.
        apiRequestQueue.submitWithFlag(refresh, isHighPriority);
        return refresh;
    }

    @Override
    public EmployeePermission getService() {
        // The permission that covers this repository's data.
        return EmployeePermission.ViewJobApplications;
    }

    @Override
    public String getName() {
        return "ManagerJobApplicationRepository";
    }
}
