/*
 * Reads a submission reply: a payload with StartDateTime becomes a TimeOff, and otherwise one with
 * TimeOffRuleMinDaysInAdvance becomes TimeOffRules. At most one field is set, and neither is set
 * when both keys are absent.
 */
package com.calrirel.android.actions;

import com.calrirel.android.business.TimeOffRules;
import com.calrirel.android.datamodel2.common.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeOffSubmitResponse extends Entity {
    
    public TimeOff timeOff;
    public TimeOffRules timeOffRule;
    
    protected TimeOffSubmitResponse(JSONObject payload) throws JSONException {
        super(payload);
        if (payload.has("StartDateTime")) {
            timeOff = new TimeOff(payload);
        } else if (payload.has("TimeOffRuleMinDaysInAdvance")) {
            timeOffRule = new TimeOffRules(payload);
        }

    }

}
