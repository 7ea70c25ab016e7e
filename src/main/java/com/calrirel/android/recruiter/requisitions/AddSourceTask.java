/*
 * Foreground action that adds a source to a requisition. createArguments packs the id, note,
 * change time and source into a Bundle, the constructor reads the source back, and
 * onForegroundLoad submits an AddSourceRequest.
 */
package com.calrirel.android.recruiter.requisitions;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.RefreshTrigger;

import java.util.Date;

public class AddSourceTask extends RequisitionAction {

    private final String source;

    public AddSourceTask(Context context, Bundle args) {
        super(context, args);

        // The key must match the one written by createArguments; if the key is missing, the value
        // is null.
        source = args.getString("source");
    }

    public static Bundle createArguments(String id, String source, Date changeTime, String note) {

        Bundle args = RequisitionAction.createArgs(id, note, changeTime);
        args.putString("source", source);
        return args;
    }

    @Override
    public void onForegroundLoad(RefreshTrigger trigger) {
        // Source is the only value this class keeps itself; the id, notes and change time come
        // from RequisitionAction.
        ApiRequestQueue.getInstance().submit(new AddSourceRequest(entityId, source, notes, this, changedDateTime));
    }
}
