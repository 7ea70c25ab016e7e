/*
 * Loads a requisition's applicants that have one status, and on each load decides whether to fetch
 * the requisition from the server first. loadData holds the repository lock and checks the age of
 * the stored applicants state. It then either queues a RequisitionDetailTask and reports
 * SERVER_LOAD_IN_PROGRESS with an empty list, or defers to the base loadData. applyResult stores
 * the outcome of a detail fetch and then calls unregisterObserver, and fetchEntity reads the
 * stored state and the filtered applicants.
 */
package com.calrirel.android.recruiter.applicant;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.business.Business;
import com.calrirel.android.datamodel.comments.AuthorType;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.SingleEntityLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.recruiter.requisitions.RequisitionDetailTask;
import com.calrirel.android.recruiter.requisitions.RequisitionDetails;
import com.calrirel.android.recruiter.requisitions.RequisitionRepository;
import com.calrirel.android.recruiter.requisitions.RequisitionTable;
import com.calrirel.android.requisition.Requisition;

/**
 * Loads the applicants of a requisition, filtered by status.
 */
public class ApplicantLoader extends SingleEntityLoader<RequisitionApplicantsState,
										Business, RequisitionApplicantsStateRepository, 
										ApplicantsResult> 
{
	final private AtomicBoolean refreshRequested = new AtomicBoolean();
	final private AtomicBoolean firstLoad = new AtomicBoolean(true);
	final private RequisitionRepository syncManager;
	private AuthorType statusFilter;

    public ApplicantLoader(Context context, Bundle args) 
    {
    	super(context, args, RequisitionApplicantsStateRepository.getInstance());
    	syncManager = RequisitionRepository.getInstance();
    	refreshRequested.set(args.getBoolean("refresh"));
    	// The status travels as an enum ordinal; a missing key reads as 0, which is the first
    	// AuthorType.
    	statusFilter = AuthorType.values()[args.getInt("status")];
    }
    
    public static Bundle createBundle(String entityId, AuthorType status, boolean refresh)
    {
    	Bundle args = SingleEntityLoader.createArgs(entityId);
    	args.putBoolean("refresh", refresh);
    	args.putInt("status", status.ordinal());
    	return args;
    }

	@Override
	public void restoreState(Bundle args) 
	{
		super.restoreArgs(args);
		// Restoring resets firstLoad, so the next load may retry a stored error state once.
		firstLoad.set(true);
		refreshRequested.set(args.getBoolean("refresh"));
    	statusFilter = AuthorType.values()[args.getInt("status")];
	}

	public void applyResult(RefreshResult syncResult, RequisitionApplicantsState state, RequisitionDetails newDetail,
			LoadReason loadReason) {
		if (newDetail != null)
		{
			Requisition requisition = RequisitionTable.instance.findRequisitionWithReader(newDetail.entityId);
			if (syncResult.status == ResponseStatus.OK)
			{
				// If the stored requisition matches the new detail on change date, filled count,
				// applicant count and candidate count, it is replaced silently. Any difference, or
				// no stored row, takes the normal replace.
				if (requisition != null 
						&& requisition.changedDate.equals(newDetail.changedDate)
						&& requisition.numFilled == newDetail.numFilled
						&& requisition.applicantCount == newDetail.applicantCount
						&& requisition.candidateCount == newDetail.candidateCount
						)
				{
					syncManager.replaceEntitySilently(syncResult, newDetail, loadReason);
				}
				else
				{
					syncManager.replaceEntity(syncResult, newDetail, loadReason);
				}
			}
			// The state is marked COMPLETE whenever a detail came back, even if the status was not
			// OK.
			state.metadata = new SyncStatus(LoadState.COMPLETE, syncResult, loadReason.getSourceType());
			repository.replaceEntity(syncResult, state, loadReason);
		}
		else
		{
			// With no detail, the code records an ERROR state. It creates the state if none
			// exists; otherwise it stamps the current time on the stored one, so the one-minute
			// retry window in loadData starts from now.
			state = RequisitionApplicantsStateDao.instance.findByRequisitionId(entityId);
			if (state == null)
			{
				state = new RequisitionApplicantsState(entityId, null);
				state.metadata = new SyncStatus(LoadState.ERROR, syncResult, loadReason.getSourceType());
				RequisitionApplicantsStateDao.instance.update(state);
			}
			else
			{
				state.lastUpdateTime = new Date();
				state.metadata = new SyncStatus(LoadState.ERROR, syncResult, loadReason.getSourceType());
				RequisitionApplicantsStateDao.saveState(state);
			}
			repository.replaceEntity(syncResult, state, loadReason);
		}
		// Both paths call unregisterObserver only after the repository has been updated.
		unregisterObserver();
	}
	

	@Override
	public ApplicantsResult loadData() 
	{
		ApplicantsResult return_result;
		repository.lockLogged(this, "doLoadInBackground");
		try
		{
			RequisitionApplicantsState state = RequisitionApplicantsStateDao.instance.findByRequisitionId(entityId);
			final boolean needsUpdate;
			if (state != null)
			{
				if (state.metadata.phase == LoadState.ERROR)
				{
					// An error state is stale after 60000 ms (one minute), and any other state
					// after 5 * 60000 = 300000 ms. For example, a state last updated two minutes
					// ago needs an update if it is in ERROR, but not if it is COMPLETE.
					needsUpdate = state.lastUpdateTime.getTime() < 
							(System.currentTimeMillis() - 60000);
				}
				else
				{
					needsUpdate = state.lastUpdateTime.getTime() < 
							(System.currentTimeMillis() - (5 * 60000));
				}
			}
			else
			{
				needsUpdate = true;
			}
			// Both flags are consumed on every load, so each one causes at most one server fetch.
			// When state is null, needsUpdate is already true, and the condition stops before it
			// reads state.metadata.
			boolean firstLoad = this.firstLoad.getAndSet(false);
			if (refreshRequested.getAndSet(false) || needsUpdate || (firstLoad && state.metadata.phase == LoadState.ERROR))
			{
				LoadReason loadReason = LoadReason.FOREGROUND_LOAD;
				// The task runs later; this load only reports that the fetch is under way. It
				// passes the last successful update time, or null when nothing is stored.
				ApiRequestQueue.getInstance().submit(new RequisitionDetailTask(entityId, this, loadReason));
				return_result = new ApplicantsResult(LoadState.SERVER_LOAD_IN_PROGRESS, state != null ? state.lastSuccessfulUpdateTime : null,
													loadReason.getSourceType(), Collections.<ApplicantRecord>emptyList());
			}
			else
			{
				return_result = super.loadData();
			}
		}
		finally
		{
			repository.unlockLogged(this, "doLoadInBackground");
		}
		return return_result;
	}


	@Override
	protected ApplicantsResult fetchEntity(
			String entityId,
			RefreshTrigger trigger) 
	{
		// Uses the loader's entityId field, not the parameter.
		RequisitionApplicantsState state 
				= RequisitionApplicantsStateDao.instance.findByRequisitionId(this.entityId);
		final ApplicantsResult result;
		if (state != null)
		{
			DatabaseHelper helper = DatabaseHelper.getInstance();
			SQLiteDatabase db = helper.getReadableDatabase();
			try
			{
				final List<ApplicantRecord> applicants 
					= ApplicantRepository.instance.findByParentAndType(db, this.entityId, 
														statusFilter, 
														ApplicantTable.submittedDateTimeColumn + " DESC");
				result = new ApplicantsResult(state.metadata,
						state.lastSuccessfulUpdateTime, 
						applicants);
			}
			finally
			{ 
				helper.close();
			}
		}
    	else
		{
			// With no stored state, the result is ERROR, carries HTTP 404 and has no last-updated
			// date.
			result = new ApplicantsResult(new SyncStatus(LoadState.ERROR, trigger, ResponseStatus.HTTP_ERROR, HttpURLConnection.HTTP_NOT_FOUND, 0), null);
		}
		return result;
	}
}
