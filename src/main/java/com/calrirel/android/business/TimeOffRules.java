/*
 * Parses a business's time off window from JSON: a minimum number of days in advance and a maximum
 * number of days into the future, each paired with a rule type given as an integer index.
 * MeRepository.updateTimeOffRule copies these four values onto the matching business.
 */
package com.calrirel.android.business;

import com.calrirel.android.datamodel2.common.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Represents the time off rules for a business.
 */
public class TimeOffRules extends Entity {
    public final int minDaysInAdvance;
    public final TimeOffRuleType minDaysInAdvanceType;

    public final int maxDaysInFuture;
    public final TimeOffRuleType maxDaysInFutureType;

    /**
     * All four keys are required; getInt throws JSONException if any one is missing or not
     * numeric.
     */
    public TimeOffRules(JSONObject json) throws JSONException {
        super(json);
        minDaysInAdvance = json.getInt("TimeOffRuleMinDaysInAdvance");
        minDaysInAdvanceType = TimeOffRuleType.fromIndex(json.getInt("TimeOffRuleMinDaysInAdvanceType"));

        maxDaysInFuture = json.getInt("TimeOffRuleMaxDaysInFuture");
        maxDaysInFutureType = TimeOffRuleType.fromIndex(json.getInt("TimeOffRuleMaxDaysInFutureType"));
    }
}
