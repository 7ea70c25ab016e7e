/*
 * Load result for a single shift offer, carrying the offer and one stored response next to the
 * load state and trigger.
 */
package com.calrirel.android.data.shiftoffer;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class ShiftOfferDetail extends Result {
    /**
     * Both fields stay null until ShiftOfferDetailLoader fills them; a result marked not found
     * keeps both null.
     */
    public ShiftOffer offer;
    public ShiftOfferResponse response;

    public ShiftOfferDetail(LoadState loadState, RefreshTrigger trigger) {
        super(loadState, trigger);
    }

    public ShiftOfferDetail(RefreshResult rr, RefreshTrigger trigger) {
        super(rr, trigger);
    }
}
