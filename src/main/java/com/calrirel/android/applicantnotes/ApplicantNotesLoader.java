/*
 * Loads the notes of one job application: the cached JobApplication is read and written through
 * ManagerJobApplicationTable, while a fetch submits a GetNotesTask that calls deliverNotes with
 * the server list. deliverNotes replaces the cached application's notes before handing the refresh
 * result to the base loader, and wrapResult exposes those notes, or an empty list when nothing is
 * cached.
 */
package com.calrirel.android.applicantnotes;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.ItemLoader;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.datamodel2.managerjobapplications.JobApplication;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationTable;

import java.util.Collections;
import java.util.List;

public class ApplicantNotesLoader extends ItemLoader<JobApplication, ListResult<ApplicantNote>> {
    private final String jobApplicationId;
    private final String businessUnitId;

    public ApplicantNotesLoader(Context context, Bundle args) {
        super(context, args);
        jobApplicationId = args.getString("id");
        businessUnitId = args.getString("id_2");
    }

    /**
     * Keys must match the constructor: id holds the job application and id_2 the business unit.
     */
    public static Bundle createArguments(String businessUnitId, String jobApplicationId) {
        Bundle args = new Bundle();
        args.putString("id_2", businessUnitId);
        args.putString("id", jobApplicationId);
        return args;
    }

    @Override
    protected void beginFetch() {
        ApiRequestQueue.getInstance().submit(new GetNotesTask(businessUnitId, jobApplicationId, ApplicantNotesLoader.this));
    }

    @Override
    protected void deleteCached(String localId) {
        // Deleting the cached entry removes the whole job application row, not only its notes.
        ManagerJobApplicationTable.INSTANCE.deleteById(localId);
    }

    @Override
    protected ListResult<ApplicantNote> fetchFromServer() {
        // Returns only a status wrapper built from serverLoadingResult; the notes themselves
        // arrive asynchronously through deliverNotes.
        return new ListResult<ApplicantNote>(serverLoadingResult);
    }

    public void deliverNotes(RefreshResult result, List<ApplicantNote> items) {
        // Writes into the cached application, which must be non-null here or this throws
        // NullPointerException; shouldFetchItem declines to fetch when nothing is cached.
        cached.notes = items;
        super.onLocalResult(result);
    }

    @Override
    protected JobApplication readCached(String localId) {
        return ManagerJobApplicationTable.INSTANCE.getById(localId);
    }

    @Override
    protected ListResult<ApplicantNote> wrapResult(SyncStatus syncStatus) {
        return new ListResult<ApplicantNote>(syncStatus,
                (cached != null) ? cached.notes : Collections.<ApplicantNote>emptyList());
    }

    @Override
    protected boolean shouldFetchItem(boolean isForegroundAction, JobApplication cached) {
        // A missing cached application is never fetched, whatever the base check says.
        return cached != null && super.shouldFetchItem(isForegroundAction, cached);
    }

    @Override
    protected void storeCached(JobApplication result) {
        ManagerJobApplicationTable.INSTANCE.save(result);
    }

    @Override
    protected void updateCached(JobApplication result) {
        ManagerJobApplicationTable.INSTANCE.update(result);
    }
}
