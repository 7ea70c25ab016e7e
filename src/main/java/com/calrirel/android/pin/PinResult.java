/*
 * Pairs a load status with the employee profile to display. It is built either from a SyncStatus
 * or from a load state and trigger. applyConnectivityFallback replaces the status of an offline or
 * gateway failure with an OK one, leaving the attached profile unchanged.
 */
package com.calrirel.android.pin;

import android.util.Log;

import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.logging.Log2;

import java.net.HttpURLConnection;

public class PinResult extends Result {

    public final EmployeeProfile data;

    public PinResult(SyncStatus state, EmployeeProfile data) {
        super(state);

        this.data = data;
    }

    public PinResult(LoadState loadState, RefreshTrigger refreshTrigger, EmployeeProfile profile) {
        super(loadState, refreshTrigger);
        this.data = profile;
    }

    // Treats missing connectivity and HTTP 502/503/504 as a successful load.
    public PinResult applyConnectivityFallback() {
        // && binds tighter than ||, so this means: no connectivity, or an HTTP error with status
        // 502, 503 or 504. For example, an HTTP error with status 500 is left as an error.
        if (getErrorType() == ResponseStatus.NO_CONNECTIVITY ||
                getErrorType() == ResponseStatus.HTTP_ERROR
                        &&
                        (getStatusCode() == HttpURLConnection.HTTP_BAD_GATEWAY ||
                                getStatusCode() == HttpURLConnection.HTTP_UNAVAILABLE ||
                                getStatusCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)) {

            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(PinResult.class.getSimpleName() + "::fakeSuccessOnConnectivity");
            }
            // Overwrites the inherited state with an OK, 200 result. The method returns this same
            // object, so it can be chained after construction.
            state = new SyncStatus(new RefreshResult(ResponseStatus.OK, HttpURLConnection.HTTP_OK, 0),
                    RefreshTrigger.FOREGROUND_LOAD);
        }

        return this;
    }
}
