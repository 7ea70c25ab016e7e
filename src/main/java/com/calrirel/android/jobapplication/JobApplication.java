package com.calrirel.android.jobapplication;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.KeyedModel;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.appstate.DateUtils;

import java.util.Date;

/**
 * A keyed model that tracks the time of its last update and its sync status.
 */
public class JobApplication extends KeyedModel {
	public Date lastUpdateTime;
	public SyncStatus status;
	
	public JobApplication(String jobRequisitionId, String json, RefreshResult result) {
		super(jobRequisitionId, json);
		// A new application is stamped with the current time and a status built from the server
		// result.
		lastUpdateTime = new Date();
		status = new SyncStatus(result, RefreshTrigger.FOREGROUND_ACTION);
	}

	public JobApplication(Cursor c, JobApplicationCursorColumns cc) {
		super(c, cc);
		// Reads the timestamp from the column that cc.lastUpdateIndex points at.
		lastUpdateTime = DateUtils.getDateTime(c, cc.lastUpdateIndex);
		status = new SyncStatus(c, cc.statusColumn);
	}
}
