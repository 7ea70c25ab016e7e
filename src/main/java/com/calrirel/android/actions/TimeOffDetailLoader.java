/*
 * Answers a detail request for one time off ID from the local database. It reports the
 * repository's current load state until the record is found or the cache is known to be filled.
 */
package com.calrirel.android.actions;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.FillStatus;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.RepositoryLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;

/** Loads details for a single TimeOff record by ID. */
public class TimeOffDetailLoader extends RepositoryLoader<TimeOff,TimeOffRepository, TimeOffDetailResult> {

    public TimeOffDetailLoader(Context context, Bundle bundle) {
        super(context, bundle, TimeOffRepository.getInstance());
    }
	
    @Override
    protected TimeOffDetailResult fetchEntity(String id, RefreshTrigger trigger) {
    	SyncStatus syncResult = repository.getLoadState();
        FillStatus status = repository.getFillStatus();
        TimeOffDetailResult result = new TimeOffDetailResult(syncResult, trigger);
        
        TimeOff note = TimeOffRepository.findById(id);
        // A stored record ends the lookup: the state becomes COMPLETE while the original trigger
        // is kept. With no record, a FILLED cache means the ID is absent; otherwise the
        // repository's state stays so the caller can keep waiting.
        if (note != null) {
            result.state = new SyncStatus(LoadState.COMPLETE, result.state.trigger);
            result.timeOff = note;
        } else if (status == FillStatus.FILLED) {
            result.setNotFound();
        }
        
        return result;
    }
}
