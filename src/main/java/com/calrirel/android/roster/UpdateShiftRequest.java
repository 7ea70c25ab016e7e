/*
 * Builds the reassign-shift API request body: the shift and person ids, an optional client
 * version, any ignore flags that are set, and flags asking for updated data and the updated roster
 * in the reply. parse turns the reply into an UpdateShiftResult.
 */
package com.calrirel.android.roster;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.ParsedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates a request to update a shift
 */
public class UpdateShiftRequest extends ParsedRequest<UpdateShiftResult> {
    public UpdateShiftRequest(String shiftId, String clientShiftVersionId, String personId,
                              boolean ignoreACALimit, boolean ignoreOvertimeLimit, boolean ignoreTimeOffs,
                              boolean ignoreAvailability) {
        super(ApiUrls.getReassignShiftUrl());
        putField("shiftId", shiftId);
        // When no version is given, the field is left out rather than sent as null.
        if (clientShiftVersionId != null) {
            putField("clientShiftVersionId", clientShiftVersionId);
        }
        putField("personId", personId);
        // Ignore flags are sent only when true; a false flag is left out of the body entirely.
        if (ignoreACALimit) putField("ignoreACALimit", true);
        if (ignoreOvertimeLimit) putField("ignoreOvertimeLimit", true);
        if (ignoreTimeOffs) putField("ignoreTimeOffs", true);
        if (ignoreAvailability) putField("ignoreAvailability", true);
        putField("ReturnUpdatedData", true);
        // the updated roster is returned so we can update the repository.
        putField("ReturnUpdatedRoster", true);
    }

    @Override
    public UpdateShiftResult parse(JSONObject responseJson) throws JSONException {
        return new UpdateShiftResult(responseJson);
    }
}
