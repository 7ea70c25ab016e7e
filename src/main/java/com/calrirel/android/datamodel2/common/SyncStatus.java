/*
 * Immutable load status: the network result from RefreshResult plus a load phase and the trigger
 * that caused the load. Constructors copy another status, take a snapshot or explicit parts,
 * derive the phase from a result's status, or read a stored row.
 */
package com.calrirel.android.datamodel2.common;

import android.database.Cursor;

import com.calrirel.android.network.ResponseStatus;

/**
 * Copy of a repository's load status
 *
 */
public final class SyncStatus extends RefreshResult {
	public final LoadState phase;
	public final RefreshTrigger trigger;

	/**
	 * Starting value for new entities: INITIAL phase, OK with HTTP 200 and no retries.
	 */
	public static final SyncStatus DEFAULT = new SyncStatus(LoadState.INITIAL, RefreshTrigger.FOREGROUND_ACTION, ResponseStatus.OK, 200, 0);

	public SyncStatus(SyncStatus source) {
		super(source);
		phase = source.phase;
		trigger = source.trigger;
	}

	public SyncStatus(LoadState state, RefreshTrigger trigger,  ResponseStatus status, int httpCode, int retryCount) {
		super(status, httpCode, retryCount);
		this.phase = state;
		this.trigger = trigger;
	}

	public SyncStatus(StatusSnapshot snapshot){
		this(snapshot.status.dbStatus, snapshot.source, snapshot.errorCode, snapshot.httpCode, snapshot.appCode);
	}

	public SyncStatus(LoadState phase, RefreshTrigger trigger) {
		super(phase);
		this.phase = phase;
		this.trigger = trigger;
	}

	public SyncStatus(LoadState phase,  RefreshResult source, RefreshTrigger trigger) {
		super(source);
		this.phase = phase;
		this.trigger = trigger;
	}

	public SyncStatus(RefreshResult source, RefreshTrigger trigger) {
		super(source);
		this.trigger = trigger;

		// EXCEPTION, HTTP_ERROR and NO_CONNECTIVITY give ERROR; any other status, OK included,
		// counts as COMPLETE.
		switch (source.status) {
		case EXCEPTION:
		case HTTP_ERROR:
		case NO_CONNECTIVITY:
			phase = LoadState.ERROR;
			break;
		default:
			phase = LoadState.COMPLETE;
			break;
		}
	}


	public SyncStatus(Cursor cursor, StatusColumnIndices cols) {
		super(cursor, cols);
		// Phase and trigger are stored as enum ordinals, so reordering either enum changes what
		// existing rows decode to.
		phase = LoadState.values()[cursor.getInt(cols.loaderStatusIndex)];
		trigger = RefreshTrigger.values()[cursor.getInt(cols.updateReasonIndex)];
	}

}
