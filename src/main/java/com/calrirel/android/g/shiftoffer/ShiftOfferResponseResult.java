/*
 * Parses an approval reply into the updated shift offer and roster. Both the ShiftOffer and Roster
 * keys are required, and a missing one makes the constructor throw JSONException.
 */
package com.calrirel.android.g.shiftoffer;

import com.calrirel.android.roster.Roster;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftOfferResponseResult {

	public final ShiftOfferWithResponses shiftOffer;
	public final Roster roster;

	public ShiftOfferResponseResult(final JSONObject result) throws JSONException {
		super();

		shiftOffer = new ShiftOfferWithResponses(result.getJSONObject("ShiftOffer"));

		roster = new Roster(result.getJSONObject("Roster"));
	}
}
