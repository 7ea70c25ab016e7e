package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class StaleAwareLoader<R extends Result> extends ContentLoader<R> {

    /**
     * Starts true so the first loadData passes doForce true to shouldFetch; later loads pass
     * false.
     */
    private final AtomicBoolean pendingForce = new AtomicBoolean(true);
	private boolean initialized;

    protected StaleAwareLoader(Context context, Bundle args) {
        super(context, args);
    }

    /**
     * Read from preferences on every call, so a changed threshold applies to the next check.
     */
    public static long getStaleThresholdMs() {
        return PmPreferences.getLongPref(PmPreferences.PrefKey.PREF_STALE_THRESHOLD);
    }


    /**
     * Check if cached data is not too old to use
     * 
     * @param doForce
     *            pre-check to see if we should query the server. If false will short circuit
     */

    abstract protected boolean shouldFetch(boolean doForce);

    /**
     * Build the result from the cached data
     * 
     * @return the cached result
     */
    abstract protected R getCachedResult();

    abstract protected void beginFetch();

    abstract protected R fetchFromServer();

    @Override
    protected R loadData() {
        R result;
        // Consumed here, so only one load per forced request gets the forced check.
        boolean doForce = pendingForce.getAndSet(false);
        if (shouldFetch(doForce)) {
            beginFetch();
            result = fetchFromServer();
        } else {
            result = getCachedResult();
        }
        return result;
    }

    
    /**
     * Drops the in-memory result before releasing it.
     */
    @Override
    protected void releaseResult(R result) {
    	// lastResult is cleared first so onStartLoading reloads instead of delivering a released
    	// result.
    	lastResult = null;
    	super.releaseResult(result);
    }

    public void onSaveState(Bundle outState) {
        
    }

	@Override
	protected void onStopLoading() {
		super.onStopLoading();
		// Clearing initialized makes the next start run onFirstStart again.
		onReset();
        initialized = false;
	}

	/**
	 * Override if there is special cleanup required
	 */
	protected void onReset() {
	}

	@Override
    protected void onStartLoading() {
		if (Log2.isLevelEnabled(Log.VERBOSE))
			Log2.logLong(logTag +" onStartLoading");
		// onFirstStart runs once after construction and once after each stop.
		if (!initialized) {
			initialized = true;
			onFirstStart();
		}
		// A content change forces a load even when a result is held; with neither a change nor a
		// held result, a load also runs.
		if (takeContentChanged()) {
            // Content has changed, reload
			if (Log2.isLevelEnabled(Log.VERBOSE))
				Log2.logLong(logTag + " onStartLoading - content changed - forceLoad");
            forceLoad();
        } else if (lastResult == null) {
            // If we don't have an in-memory result, then go get it
        	if (Log2.isLevelEnabled(Log.VERBOSE))
        		Log2.logLong(logTag + " onStartLoading - no current data - forceLoad");            
            forceLoad();
        } else {
        	if (Log2.isLevelEnabled(Log.VERBOSE))
        		Log2.logLong(logTag + " onStartLoading - deliver previously loaded data");
            deliverResult(lastResult);
        }
    }
	
	protected void onFirstStart() {
	}

}
