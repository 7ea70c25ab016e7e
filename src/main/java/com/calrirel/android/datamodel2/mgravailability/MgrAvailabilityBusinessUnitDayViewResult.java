/*
 * Result for the single business unit day loader, holding the view that buildResult fills.
 * applyConnectivityFallback can replace its sync state with an OK one for a few network failure
 * cases. It returns the same object, so it can be chained after construction.
 */
package com.calrirel.android.datamodel2.mgravailability;

import android.util.Log;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.logging.Log2;

import java.net.HttpURLConnection;

@SuppressWarnings("unused")
public class MgrAvailabilityBusinessUnitDayViewResult extends Result {

    public MgrAvailabilityBusinessUnitDayView businessUnitDayView;

    /**
     * Example: an HTTP_ERROR with status 503, or a NO_CONNECTIVITY error, becomes OK with status
     * 200. An HTTP_ERROR with status 500, or any other error type, leaves the state untouched.
     */
    public MgrAvailabilityBusinessUnitDayViewResult applyConnectivityFallback() {
        // Treat missing connectivity and gateway errors as a successful load.
        if (getErrorType() == ResponseStatus.NO_CONNECTIVITY ||
                (getErrorType() == ResponseStatus.HTTP_ERROR &&
                        ((getStatusCode() == HttpURLConnection.HTTP_BAD_GATEWAY) ||
                                (getStatusCode() == HttpURLConnection.HTTP_UNAVAILABLE) ||
                                (getStatusCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)))) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(MgrAvailabilityBusinessUnitDayViewResult.class.getSimpleName()
                        + "::fakeSuccessOnConnectivity");
            }
            // The new status records a FOREGROUND_LOAD trigger, whatever the original state held.
            state = new SyncStatus(new RefreshResult(ResponseStatus.OK,
                    HttpURLConnection.HTTP_OK, 0), RefreshTrigger.FOREGROUND_LOAD);
        }
        return this;
    }

    public MgrAvailabilityBusinessUnitDayViewResult(SyncStatus state) {
        super(state);
    }

    public MgrAvailabilityBusinessUnitDayViewResult(LoadState loadState, RefreshTrigger trigger) {
        super(loadState, trigger);
    }
}
