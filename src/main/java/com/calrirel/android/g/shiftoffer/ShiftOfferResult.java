/*
 * Carries the outcome of a shift offer detail load: the shared status from Result plus the offer
 * and its sorted responses. The two data fields are package-visible and filled only by the detail
 * loader's cache read. They stay null when the cache is not filled and when the result is marked
 * not found.
 */
package com.calrirel.android.g.shiftoffer;

import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

import java.util.List;

public class ShiftOfferResult extends Result {
    ShiftOffer offer;
    List<ShiftOfferResponse> responses;

    public ShiftOfferResult(RefreshResult status, RefreshTrigger trigger) {
        super(status, trigger);
    }

    public List<ShiftOfferResponse> getResponses() {
        return responses;
    }

    public ShiftOffer getOffer() {
        return offer;
    }

    public ShiftOfferResult(LoadState state, RefreshTrigger reason, RefreshResult result) {
        super(state, result, reason);
    }

    public ShiftOfferResult(LoadState state, RefreshTrigger reason, ResponseStatus responseStatus, int httpStatus, int retryCountMs) {
        super(state, reason, responseStatus, httpStatus, retryCountMs);
    }

    public ShiftOfferResult(LoadState state, RefreshTrigger trigger) {
        super(state, trigger);
    }
}
