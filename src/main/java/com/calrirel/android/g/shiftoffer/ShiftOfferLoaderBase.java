/*
 * Base for id-based loaders whose foreground load submits a task to the shared request queue. Each
 * foreground load asks the subclass's createTask for a fresh login-flow task for the given
 * trigger.
 */
package com.calrirel.android.g.shiftoffer;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public abstract class ShiftOfferLoaderBase extends IdLoader<Result> {

    public ShiftOfferLoaderBase(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public void onForegroundLoad(RefreshTrigger trigger) {
        ApiRequestQueue.getInstance().submit(createTask(trigger));
    }

    protected abstract BaseLoginFlow createTask(RefreshTrigger trigger);
}
