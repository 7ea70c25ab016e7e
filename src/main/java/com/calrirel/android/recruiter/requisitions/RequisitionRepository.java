/*
 * Cache and refresh logic for the recruiter requisition list, held as a lazily created singleton
 * that is opened and loaded on first use. Refreshes submit a RequisitionListRefresher to the API
 * queue, and a UI refresh timer and a backoff timer track them. Entities passing through
 * filterEntities are stamped with earliestDate, and a full replace also clears old applicant
 * states.
 */
package com.calrirel.android.recruiter.requisitions;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.recruiter.applicant.RequisitionApplicantsStateRepository;
import com.calrirel.android.business.RecruiterPermission;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.datamodel2.common.CacheStore;
import com.calrirel.android.datamodel2.common.ConfiguredRepository;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTimer;
import com.calrirel.android.datamodel2.common.TableProvider;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.logging.DateHelper;

import java.util.Date;
import java.util.List;

public class RequisitionRepository extends ConfiguredRepository<RequisitionDetails>
        implements TableProvider,CacheStore {
    private static RequisitionRepository instance;

    protected RequisitionRepository() {
        super(RequisitionTable.instance);
    }

    public static synchronized RequisitionRepository getInstance() {
        if (instance == null) {
            instance = EntityRepository.openAndLoad(new RequisitionRepository());
        }
        return instance;
    }

    @Override
    public Date getLastRefresh(SQLiteDatabase db) {
        // Returns startOfDayPlus(1) on every call; the database is not consulted.
        return DateHelper.startOfDayPlus(1);
    }

    @Override
    protected List<RequisitionDetails> filterEntities(List<RequisitionDetails> results, Date earliestDate) {
        // Returns results itself, not what super.filterEntities returns.
        super.filterEntities(results, earliestDate);
        for (RequisitionDetails requisition : results) {
            requisition.fetchedAt = earliestDate;
        }
        return results;
    }

    @Override
    public void replaceAllForSelector(String selectorId, RefreshResult result,
                                      List<RequisitionDetails> newEntities,
                                      LoadReason reason) {
        super.replaceAllForSelector(selectorId, result, newEntities, reason);
        // Old applicant states are cleared only after the base replace has finished.
        RequisitionApplicantsStateRepository.clearOldStates();
    }

    @Override
    public RefreshTimer getRefreshState(SQLiteDatabase db) {
        return new RefreshTimer(db, TimerReceiver.TimerAction.RecruiterRequisitionsUIRefresh);
    }

    /**
     * Separate from getRefreshState: that uses the UI refresh action, while this backoff timer
     * uses the refresh action itself.
     */
    @Override
    public BackoffTimer getTable(SQLiteDatabase db) {
        return new BackoffTimer(db, TimerReceiver.TimerAction.RecruiterRequisitionsRefresh);
    }

    @Override
    public LoginFlow createRequest(String selectorId, LoadReason reason, boolean forced) {
        // The list is requested for the selector's own entity id; the selectorId argument is not
        // used.
        RequisitionListRefresher request =
                new RequisitionListRefresher(getSelector().entityId, reason);
        // forced becomes the queue flag, and the request itself is returned as the login flow.
        ApiRequestQueue.getInstance().submitWithFlag(request, forced);
        return request;
    }
    @Override
    public RecruiterPermission getService() {
        return RecruiterPermission.EditRequisition;
    }

    @Override
    public String getName() {
        return "RecruiterRequisitionsRepository";
    }
}
