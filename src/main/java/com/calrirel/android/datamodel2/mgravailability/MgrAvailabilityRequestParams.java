/*
 * Holds what a save of manager availability sends: the person, an optional business unit, two
 * apply-to-all flags and the days. Day views are converted to MgrAvailabilityDay entities on
 * construction. toJson builds the request body. toBundle and the Bundle constructor carry the same
 * values between components, which the save loader relies on to rebuild the params from its
 * arguments.
 */
package com.calrirel.android.datamodel2.mgravailability;

import android.os.Bundle;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRange;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeView;
import com.calrirel.android.logging.Log2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MgrAvailabilityRequestParams {

    public final String personId;
    public final String businessUnitId; // optional; only used within a specific business unit
    public final String businessUnitName;
    private final boolean applyToAllBusinessUnits;
    private final boolean applyToAllDays;
    private final ArrayList<MgrAvailabilityDay> availabilities;

    public MgrAvailabilityRequestParams(String personId, String businessUnitId,
                                        String businessUnitName, boolean applyToAllBusinessUnits,
                                        boolean applyToAllDays,
                                        Iterable<AvailabilityDayView> dayViews) {
        this.personId = personId;
        this.businessUnitId = businessUnitId;
        this.businessUnitName = businessUnitName;
        this.applyToAllBusinessUnits = applyToAllBusinessUnits;
        this.applyToAllDays = applyToAllDays;
        availabilities = new ArrayList<>();
        // Every day gets the same person, business unit id and name; its own id is taken from the
        // view's selector id.
        for (AvailabilityDayView day : dayViews) {
            ArrayList<AvailabilityTimeRange> ranges = new ArrayList<>();
            List<AvailabilityTimeRangeView> rangeViews = day.timeRanges;
            // A view without time ranges produces a day with an empty range list rather than null.
            if (rangeViews != null) {
                for (AvailabilityTimeRangeView rangeView : rangeViews) {
                    ranges.add(new AvailabilityTimeRange(rangeView.startTimeSeconds,
                            rangeView.endTimeSeconds));
                }
            }
            availabilities.add(new MgrAvailabilityDay(day.getSelectorId(), this.personId,
                    this.businessUnitId, this.businessUnitName, day.dayOfWeek,
                    day.allDayUnavailable, day.note, ranges));
        }
    }

    // Builds the JSON request body.

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("PersonId", personId);
            // When applying to all business units, the BusinessUnitId key is left out. A null
            // businessUnitId is left out too, since JSONObject.put removes the key for a null
            // value.
            if (!applyToAllBusinessUnits) {
                json.put("BusinessUnitId", businessUnitId);
            }
            // Example body: PersonId, ApplyToAllBusinessUnits false, ApplyToAllDays true, and an
            // Availabilities array with one object per day.
            json.put("ApplyToAllBusinessUnits", applyToAllBusinessUnits);
            json.put("ApplyToAllDays", applyToAllDays);
            JSONArray jsonDays = new JSONArray();
            for (MgrAvailabilityDay day : availabilities) {
                jsonDays.put(day.toJson());
            }
            json.put("Availabilities", jsonDays);
            return json;
        } catch (JSONException e) {
            // Callers receive an empty object rather than an exception.
            Log2.logErrorWithCause("Unexpected JSONException", e);
            return new JSONObject();
        }
    }

    // Saving and restoring through a Bundle.

    public MgrAvailabilityRequestParams(Bundle args) {
        // Reads the keys that toBundle writes; renaming a key on only one side would leave that
        // field null or false here.
        personId = args.getString("PersonId");
        businessUnitId = args.getString("BusinessUnitId");
        businessUnitName = args.getString("BusinessUnitName");
        applyToAllBusinessUnits = args.getBoolean("ApplyToAllBusinessUnits");
        applyToAllDays = args.getBoolean("ApplyToAllDays");
        // Rebuilding the list relies on MgrAvailabilityDay.CREATOR.
        availabilities = args.getParcelableArrayList("Availabilities");
    }

    public Bundle toBundle() {
        Bundle args = new Bundle();
        args.putString("PersonId", personId);
        args.putString("BusinessUnitId", businessUnitId);
        args.putString("BusinessUnitName", businessUnitName);
        args.putBoolean("ApplyToAllBusinessUnits", applyToAllBusinessUnits);
        args.putBoolean("ApplyToAllDays", applyToAllDays);
        args.putParcelableArrayList("Availabilities", availabilities);
        return args;
    }
}
