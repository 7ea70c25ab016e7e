/*
 * Starts a server update of an emergency contact. The caller builds the argument Bundle with
 * createArguments, and the constructor reads the request data and contact id back out of it. The
 * background step only reports a load in progress. The foreground step queues an
 * EmergencyContactTask, which later deposits the real result back into this loader.
 */
package com.calrirel.android.datamodel2.emergencycontact;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.ResultLoader;

public class EmergencyContactLoader extends ResultLoader<Result> {

    private final EmergencyContactData requestData;
    private final String contactId;

    public static Bundle createArguments(String contactId, EmergencyContactData requestData){
        Bundle bundle = requestData.toBundle();
        // "id" does not clash with the six field keys that toBundle writes, so the constructor can
        // read both back from the same Bundle.
        bundle.putString("id", contactId);
        return bundle;
    }
    public EmergencyContactLoader(Context context, Bundle args) {
        super(context, args);
        requestData = new EmergencyContactData(args);
        contactId = args.getString("id");
    }

    @Override
    public Result doLoadInBackground(RefreshTrigger trigger, boolean force) {
        // No data is loaded here; forced loads report SERVER_LOAD_IN_PROGRESS and others
        // IN_PROGRESS until the task delivers its result.
        LoadState state = force ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS;
        return new Result(state, trigger);
    }

    @Override
    public void onForegroundLoad(RefreshTrigger refreshTrigger) {
        ApiRequestQueue.getInstance().submit(new EmergencyContactTask(requestData, contactId, this));
    }
}
