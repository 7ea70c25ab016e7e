/*
 * Saves edited personal info as a loader. It rebuilds the form from its Bundle arguments and
 * reports a placeholder in-progress result. On a foreground load it queues a PinSaveTask, which
 * later deposits the final result back into this loader.
 */
package com.calrirel.android.pin;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.ResultLoader;

/*
 * Saves modified contact information.
 * On success the contact is updated in the repository.
 */
public class PinSaveLoader extends ResultLoader<PinSaveResult> {

    private final PinFormData request;

    public PinSaveLoader(Context context, Bundle args) {
        super(context, args);

        // The args must come from toBundle below, or the keys will not match and the fields will
        // be null.
        request = new PinFormData(args);
    }

    @Override
    public PinSaveResult doLoadInBackground(RefreshTrigger trigger, boolean inForeground) {
        // Returns only an in-progress placeholder. The real outcome arrives later through
        // depositResult.
        return new PinSaveResult(inForeground
                ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS,
                trigger);
    }

    @Override
    public void onForegroundLoad(RefreshTrigger trigger) {
        ApiRequestQueue.getInstance().submit(new PinSaveTask(request, this));
    }

    public static Bundle toBundle(PinFormData request) {
        return request.toBundle();
    }

}
