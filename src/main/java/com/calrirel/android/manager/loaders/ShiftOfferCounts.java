/*
 * Holds the two counts the shift offer loaders fill and passes the snapshot's result to Result;
 * both ints start at zero.
 */
package com.calrirel.android.manager.loaders;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.ResultSnapshot;

public class ShiftOfferCounts extends Result {
    public int openOfferCount;
    public int pendingApprovalCount;

    public ShiftOfferCounts(ResultSnapshot snapshot) {
        super(snapshot.result);
    }
}
