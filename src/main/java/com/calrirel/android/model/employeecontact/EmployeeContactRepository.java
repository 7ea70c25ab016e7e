/*
 * Singleton repository for employee contacts stored in employee_contacts. getInstance creates it
 * once, opening and loading it before publishing it. Server refreshes run as ContactSyncTask jobs
 * on the API request queue, and those jobs later replace the stored entities.
 */
package com.calrirel.android.model.employeecontact;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.NonSelectorRepository;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.SelectorRepositoryBase;
import com.calrirel.android.datamodel2.common.TableProvider;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.login.LoginFlow;

public final class EmployeeContactRepository
        extends SelectorRepositoryBase<ContactWithBusinessUnits, Business2>
        implements TableProvider, NonSelectorRepository<ContactWithBusinessUnits> {
    private static EmployeeContactRepository instance;

    private EmployeeContactRepository() {
        super(EmployeeContactTable.instance);
    }

    /**
     * Synchronized and assigned only after openAndLoad finishes, so concurrent callers share one
     * instance and never receive one that has not been loaded.
     */
    public static synchronized EmployeeContactRepository getInstance() {
        if (instance == null) {
            EmployeeContactRepository repository = new EmployeeContactRepository();
            EntityRepository.openAndLoad(repository);
            instance = repository;
        }
        return instance;
    }

    @Override
    protected void fetchEntities(SQLiteDatabase db, RefreshTrigger reason) {
        // Clears secondary state before every fetch from the database.
        clearSecondary();
        super.fetchEntities(db, reason);
    }

    @Override
    public LoginFlow startServerRefresh(LoadReason reason, boolean high, boolean requery) {
        ApiRequestQueue queue = ApiRequestQueue.getInstance();
        ContactSyncTask syncTask = new ContactSyncTask(reason);
        // The requery flag goes to the queue along with the task, and the same task is returned as
        // the LoginFlow.
        queue.submitWithFlag(syncTask, requery);
        return syncTask;
    }

    @Override
    public BackoffTimer getTable(SQLiteDatabase db) {
        // Returns a backoff timer tied to the contact-list refresh action on the given database.
        return new BackoffTimer(db, TimerReceiver.TimerAction.EmployeeContactListRefresh);
    }

    @Override
    public String getName() { return "EmployeeContactRepository"; }
}
