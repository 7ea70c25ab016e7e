/*
 * Loader that sets the current user's response status on a shift offer. The shift key, status and
 * notes travel in its arguments, and a foreground load submits a StatusUpdateTask that later
 * deposits its result here.
 */
package com.calrirel.android.data.shiftoffer;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class StatusUpdateLoader extends IdLoader<Result> {
    protected ShiftOfferResponseStatus status;
    protected String notes;

    public StatusUpdateLoader(Context context, Bundle args) {
        super(context, args);
        // The status travels as its ordinal, so a missing "Status" key gives 0 and with it the
        // first constant, and a value outside values() throws.
        status = ShiftOfferResponseStatus.values()[args.getInt("Status")];
        notes = args.getString("Notes");
    }

    public static Bundle createArgs(String shiftKey, ShiftOfferResponseStatus status, String notes) {
        Bundle args = IdLoader.createArgs(shiftKey);
        // The ordinal must be read back against the same enum order, as the constructor and
        // restoreState do.
        args.putInt("Status", status.ordinal());
        args.putString("Notes", notes);
        return args;
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        status = ShiftOfferResponseStatus.values()[savedState.getInt("Status")];
        notes = savedState.getString("Notes");
    }

    @Override
    public Result doLoadInBackground(RefreshTrigger trigger, boolean serverLoad) {
        // The placeholder is a ShiftOfferDetail with neither offer nor response filled; it only
        // reports progress until the task deposits its result.
        return new ShiftOfferDetail(serverLoad ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS,
                RefreshTrigger.FOREGROUND_LOAD);
    }

    @Override
    public void onForegroundLoad(RefreshTrigger trigger) {
        ApiRequestQueue.getInstance().submit(new StatusUpdateTask(entityId, status, notes, this));
    }
}
