/*
 * Loader that sends a response to a shift offer. The shift key travels as the IdLoader id and the
 * notes under "Notes", and a foreground load submits a ShiftResponseTask that later deposits its
 * result here.
 */
package com.calrirel.android.data.shiftoffer;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class ShiftResponseLoader extends IdLoader<Result> {
    protected String notes;

    public ShiftResponseLoader(Context context, Bundle args) {
        super(context, args);
        // Uses the same "Notes" key as createArgs and restoreState; an absent key gives null
        // notes.
        notes = args.getString("Notes");
    }

    public static Bundle createArgs(String shiftKey, String notes) {
        Bundle args = IdLoader.createArgs(shiftKey);
        args.putString("Notes", notes);
        return args;
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        notes = savedState.getString("Notes");
    }

    @Override
    public Result doLoadInBackground(RefreshTrigger trigger, boolean serverLoad) {
        // Returns only an in-progress placeholder; the real result arrives when the submitted task
        // deposits it.
        return new Result(serverLoad ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS,
                RefreshTrigger.FOREGROUND_LOAD);
    }

    @Override
    public void onForegroundLoad(RefreshTrigger trigger) {
        // entityId holds the shift key that createArgs placed in the arguments.
        ApiRequestQueue.getInstance().submit(new ShiftResponseTask(entityId, notes, this));
    }
}
