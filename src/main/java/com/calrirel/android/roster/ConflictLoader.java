/*
 * Checks a shift update for conflicts by submitting an UpdateShiftTask to the shared API queue,
 * with this loader as its last argument. The parameters travel in a Bundle built by
 * createConflictArgs. The constructor reads them back, and restoreState reads them again, so all
 * three places must use the same keys. The background load only yields an in-progress placeholder,
 * and the submitted task does the actual update request.
 */
package com.calrirel.android.roster;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;

/** Loader for conflicts caused by updating a shift. */
public class ConflictLoader extends IdLoader<ConflictResult> {

    private String versionId;
    private String personId;
    private boolean ignoreAcaLimit;
    private boolean ignoreOvertimeLimit;
    private boolean ignoreTimeOffConflict;
    private boolean ignoreAvailabilityConflict;

    public ConflictLoader(Context context, Bundle params) {
        super(context, params);
        versionId = params.getString("VersionId");
        personId = params.getString("PersonId");

        // Each ignore flag defaults to false when its key is absent, so a missing key means that
        // limit or conflict is not ignored.
        ignoreAcaLimit = params.getBoolean("IgnoreACALimit", false);
        ignoreOvertimeLimit = params.getBoolean("IgnoreOvertimeLimit", false);
        ignoreTimeOffConflict = params.getBoolean("IgnoreTimeOffConflict", false);
        ignoreAvailabilityConflict = params.getBoolean("IgnoreAvailabilityConflict", false);
    }

    public static Bundle createConflictArgs(String id, String versionId, String personId,
                                            boolean ignoreAcaLimit, boolean ignoreOvertimeLimit,
                                            boolean ignoreTimeOffConflict, boolean ignoreAvailabilityConflict) {
        // Starts from the base id arguments so IdLoader still finds the shift id. The extra keys
        // must match those read in the constructor and in restoreState.
        Bundle params = IdLoader.createArgs(id);
        params.putString("VersionId", versionId);
        params.putString("PersonId", personId);
        params.putBoolean("IgnoreACALimit", ignoreAcaLimit);
        params.putBoolean("IgnoreOvertimeLimit", ignoreOvertimeLimit);
        params.putBoolean("IgnoreTimeOffConflict", ignoreTimeOffConflict);
        params.putBoolean("IgnoreAvailabilityConflict", ignoreAvailabilityConflict);
        return params;
    }

    @Override
    public void restoreState(Bundle args) {
        super.restoreState(args);
        versionId = args.getString("VersionId");
        personId = args.getString("PersonId");
        ignoreAcaLimit = args.getBoolean("IgnoreACALimit", false);
        ignoreOvertimeLimit = args.getBoolean("IgnoreOvertimeLimit", false);
        ignoreTimeOffConflict = args.getBoolean("IgnoreTimeOffConflict", false);
        ignoreAvailabilityConflict = args.getBoolean("IgnoreAvailabilityConflict", false);
    }

    @Override
    public void onForegroundLoad(RefreshTrigger refreshTrigger) {
        ApiRequestQueue queue = ApiRequestQueue.getInstance();
        // The flags are passed in the order the UpdateShiftTask constructor takes them, and
        // entityId comes from IdLoader.
        queue.submit(new UpdateShiftTask(entityId, versionId, personId, ignoreAcaLimit,
                ignoreOvertimeLimit, ignoreTimeOffConflict, ignoreAvailabilityConflict, this));
    }

    @Override
    public ConflictResult doLoadInBackground(RefreshTrigger refreshTrigger, boolean reload) {
        // Carries no conflict data. A reload selects SERVER_LOAD_IN_PROGRESS instead of
        // IN_PROGRESS.
        return new ConflictResult(reload ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS,
                refreshTrigger);
    }
}
