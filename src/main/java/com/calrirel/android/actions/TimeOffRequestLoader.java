/*
 * Submits a new time off request. The arguments bundle carries the business unit, start, end and
 * notes, and a foreground load queues a TimeOffSubmitTask with those values and this loader.
 * doLoadInBackground only returns an in-progress placeholder, and the task later deposits the
 * final result into the loader.
 */
package com.calrirel.android.actions;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.ResultLoader;

import java.util.Date;

/** Submits a time off request built from the bundle arguments. */
public class TimeOffRequestLoader extends ResultLoader<TimeOffRequestResult> {

    private String businessUnitId;
    private Date startDate;
    private Date endDate;
    private String notes;

    @Override
    public void onForegroundLoad(RefreshTrigger trigger) {
        ApiRequestQueue.getInstance().submit(
                new TimeOffSubmitTask(businessUnitId, startDate,
                        endDate, notes, this));
    }
    
    public TimeOffRequestLoader(Context context, Bundle bundle) {
        super(context, bundle);
        businessUnitId = bundle.getString(BUNDLE_BID);
        // Dates travel as epoch milliseconds; a missing key reads as 0, which gives the epoch
        // instead of null.
        startDate = new Date(bundle.getLong(BUNDLE_START));
        endDate = new Date(bundle.getLong(BUNDLE_END));
        notes = bundle.getString(BUNDLE_NOTES);
    }
    
    public static Bundle makeArguments(
            String businessUnitId, Date startDate, Date endDate, String notes) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_BID, businessUnitId);
        // startDate and endDate must be non-null because getTime is called on both; notes may be
        // null.
        bundle.putLong(BUNDLE_START, startDate.getTime());
        bundle.putLong(BUNDLE_END, endDate.getTime());
        bundle.putString(BUNDLE_NOTES, notes);
        return bundle;
    }
    
    private static final String BUNDLE_BID = "business_unit_id";
    private static final String BUNDLE_START = "start_date";
    private static final String BUNDLE_END = "end_date";
    private static final String BUNDLE_NOTES = "Notes";
    
    @Override
    public void restoreState(Bundle state) {
        super.restoreState(state);
        // Restores the same four fields from the saved state under the keys makeArguments uses, so
        // a later foreground load submits the same request.
        businessUnitId = state.getString(BUNDLE_BID);
        startDate = new Date(state.getLong(BUNDLE_START));
        endDate = new Date(state.getLong(BUNDLE_END));
        notes = state.getString(BUNDLE_NOTES);
    }

    @Override
    public TimeOffRequestResult doLoadInBackground(RefreshTrigger trigger, boolean foreground) {
        // Foreground loads report SERVER_LOAD_IN_PROGRESS and others report IN_PROGRESS, with no
        // note.
        LoadState state = (foreground ? LoadState.SERVER_LOAD_IN_PROGRESS :
            LoadState.IN_PROGRESS);
        return new TimeOffRequestResult(state, trigger, null);
    }
}
