/*
 * Result of loading a single availability day, carrying the sync state from the superclass and the
 * day view, which stays null when nothing was found. Before a result is shown, callers can use
 * fakeSuccessOnConnectivity to turn certain network failures into a success state.
 */
package com.calrirel.android.datamodel2.empavailability;

import android.util.Log;

import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.logging.Log2;

import java.net.HttpURLConnection;

public class EmpAvailabilityDayResult extends Result {

    public EmpAvailabilityBusinessUnitDayView dayView;

    public EmpAvailabilityDayResult(SyncStatus syncStatus) {
        super(syncStatus);
    }

    /**
     * Treats a missing connection or a 502, 503 or 504 response as a successful load.
     */
    public EmpAvailabilityDayResult fakeSuccessOnConnectivity() {
        // Any other error, and any success, leaves the state as it was; the same object is
        // returned in every case so the call can be chained.
        if (getErrorType() == ResponseStatus.NO_CONNECTIVITY
                || (getErrorType() == ResponseStatus.HTTP_ERROR
            && (getStatusCode() == HttpURLConnection.HTTP_BAD_GATEWAY
                || getStatusCode() == HttpURLConnection.HTTP_UNAVAILABLE
                || getStatusCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT))) {

            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(EmpAvailabilityDayResult.class.getSimpleName() + "::fakeSuccessOnConnectivity");
            }

            // The replacement state reports OK with status 200 as a foreground load; dayView is
            // not touched.
            final RefreshResult refreshResult = new RefreshResult(ResponseStatus.OK, HttpURLConnection.HTTP_OK, 0);
            super.state = new SyncStatus(refreshResult, RefreshTrigger.FOREGROUND_LOAD);
        }
        return this;
    }

    public EmpAvailabilityDayResult(LoadState loadState, RefreshTrigger trigger) {
        super(loadState, trigger);
    }
}
