package com.calrirel.android.jobapplication;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.StaleAwareLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * Loads one job application by id, decides whether to refresh it, and writes the server outcome
 * back to the repository.
 */
public abstract class JobApplicationLoader<E extends JobApplication, C extends JobApplicationCursorColumns,
		T extends JobApplicationRepository<E, C>, R extends Result> extends StaleAwareLoader<R> {
	/**
	 * Marks a server load still running with HTTP 200.
	 */
	protected static final SyncStatus SERVER_LOADING_STATUS = new SyncStatus(LoadState.SERVER_LOAD_IN_PROGRESS, RefreshTrigger.FOREGROUND_ACTION,
			ResponseStatus.OK, HttpURLConnection.HTTP_OK, 0);
	private static final SyncStatus NOT_FOUND_STATUS = new SyncStatus(LoadState.ERROR, RefreshTrigger.FOREGROUND_ACTION,
			ResponseStatus.HTTP_ERROR, HttpURLConnection.HTTP_NOT_FOUND, 0);

	protected final String id;
	protected E entity;
	private RefreshResult lastResult;
	private final boolean forceRefresh;
	private final T repository;

	protected JobApplicationLoader(Context context, T repository, boolean forceRefresh, Bundle args) {
		super(context, args);
		this.repository = repository;
		this.forceRefresh = forceRefresh;
		// Read from the "id" key that createArgs writes.
		id = args.getString("id");
	}

	public static Bundle createArgs(String id) {
		Bundle args = new Bundle();
		args.putString("id", id);
		return args;
	}

	private void deleteEntity(String id) {
		repository.deleteById(id);
	}

	abstract protected R buildResult(SyncStatus status);

	/**
	 * Load the entity that this loader manages.  The entity may be null.
	 * @return Entity or null.
	 */
	private E loadEntity(String id) {
		return repository.findEntity(id);
	}

	/**
	 * Checks the entity's sync phase and age against the refresh flags.
	 *
	 * @param forRefresh True when doing a pull-up refresh vs. a normal or stale check
	 * @param entity Database entity that is the primary target of the loader.  May be null.
	 */
	private boolean isRefreshNeeded(boolean forRefresh, E entity) {
		// With no stored entity, the answer depends on forRefresh alone.
		boolean updateIt = forRefresh;
		if (entity != null) {
			switch (entity.status.phase) {
				// A load that is already running is never started again.
				case IN_PROGRESS:
				case SERVER_LOAD_IN_PROGRESS:
					updateIt = false;
					break;
				case COMPLETE:
					// Example: with a stale threshold of 300000 ms and the last update 400000 ms
					// ago, a completed entity is refreshed even when neither flag is true.
					updateIt = forceRefresh || forRefresh
							|| System.currentTimeMillis() - entity.lastUpdateTime.getTime() >= StaleAwareLoader.getStaleThresholdMs();
					break;
				default:
					updateIt = forRefresh;
			}
		}
		return updateIt;
	}

	/**
	 * Expects entity to be non-null. The entity is stamped with the current time and the result's
	 * status, then written.
	 */
	private void storeResult(RefreshResult result) {
		lastResult = result;
		entity.lastUpdateTime = new Date();
		entity.status = new SyncStatus(result, RefreshTrigger.FOREGROUND_ACTION);
		saveEntity(entity);
	}

	private void saveEntity(E entity) {
		repository.updateEntity(entity);
	}
	
	@Override
	protected R getCachedResult() {
		// The stored entity's status wins, then the last server result, then a 404 not-found
		// status.
		if (entity != null) {
			return buildResult(entity.status);
		}
		if (lastResult != null) {
			return buildResult(new SyncStatus(lastResult, RefreshTrigger.FOREGROUND_ACTION));
		}
		return buildResult(NOT_FOUND_STATUS);
	}
	
	@Override
	protected boolean shouldFetch(boolean forRefresh) {
		entity = loadEntity(id);
		return isRefreshNeeded(forRefresh, entity);
	}

	public void onResult(RefreshResult result, E entity) {
		this.entity = entity;
		lastResult = result;
		// An OK result with an entity is stored. A 404 deletes the row. Every other outcome is
		// written onto the entity through storeResult.
		if (entity != null && result.status == ResponseStatus.OK) {
			entity.lastUpdateTime = new Date();
			this.entity.status = new SyncStatus(result, RefreshTrigger.FOREGROUND_ACTION);
			persistEntity(this.entity);
		} else if (result.status == ResponseStatus.HTTP_ERROR && result.httpCode == HttpURLConnection.HTTP_NOT_FOUND) {
			deleteEntity(id);
		} else {
			storeResult(result);
		}
		finish();
	}

	protected void finish() {
		postOnContentChange();
	}

	protected void persistEntity(E entity) {
		repository.storeEntity(entity);
	}

	/**
	 * Expects entity to be non-null. The entity is marked ERROR and stamped with the current time.
	 */
	public void onError() {
		entity.lastUpdateTime = new Date();
		entity.status = new SyncStatus(LoadState.ERROR, RefreshTrigger.FOREGROUND_ACTION);
		saveEntity(entity);
		finish();
	}
}
