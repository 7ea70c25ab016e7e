/*
 * Result type pairing a SyncStatus with a mutable list of AvailabilityDayView objects, which
 * MgrAvailabilityDayViewLoader fills from the cache after construction.
 */
package com.calrirel.android.datamodel2.mgravailability;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.ArrayList;

public class AvailabilityDayViewListResult extends Result {

    public final ArrayList<AvailabilityDayView> dayViews = new ArrayList<>();

    public AvailabilityDayViewListResult(SyncStatus state) {
        super(state);
    }

}
