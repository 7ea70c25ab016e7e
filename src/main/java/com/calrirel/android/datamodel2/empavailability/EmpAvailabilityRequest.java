/*
 * Describes a save of an employee's availability days, optionally applied to every business unit
 * or every day. It can be built from edited day views, stored in a Bundle for a loader and rebuilt
 * from it, and turned into the JSON body sent to the server.
 */
package com.calrirel.android.datamodel2.empavailability;

import android.os.Bundle;

import com.calrirel.android.PmApplication;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRange;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeView;
import com.calrirel.android.logging.Log2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to save an employee's availability for a business unit.
 */
public class EmpAvailabilityRequest {

    /**
     * businessUnitId and businessUnitName are copied into every day built by the view constructor.
     */
    public final String businessUnitId;
    public final String businessUnitName;
    private final boolean applyToAllBusinessUnits;
    private final boolean applyToAllDays;
    private final ArrayList<EmpAvailabilityDay> availabilities;

    /**
     * These keys name the Bundle entries and, apart from the name key, the JSON fields as well.
     */
    private static final String BUSINESS_UNIT_ID_KEY = "BusinessUnitId";
    private static final String BUSINESS_UNIT_NAME_KEY = "BusinessUnitName";
    private static final String APPLY_TO_ALL_BUSINESS_UNITS_KEY = "ApplyToAllBusinessUnits";
    private static final String APPLY_TO_ALL_DAYS_KEY = "ApplyToAllDays";
    private static final String AVAILABILITIES_KEY = "Availabilities";

    public EmpAvailabilityRequest(Bundle args) {
        businessUnitId = args.getString(BUSINESS_UNIT_ID_KEY);
        businessUnitName = args.getString(BUSINESS_UNIT_NAME_KEY);
        applyToAllBusinessUnits = args.getBoolean(APPLY_TO_ALL_BUSINESS_UNITS_KEY);
        applyToAllDays = args.getBoolean(APPLY_TO_ALL_DAYS_KEY);
        // Each key is read back as toBundle wrote it; a missing boolean reads as false.
        availabilities = args.getParcelableArrayList(AVAILABILITIES_KEY);
    }

    public Bundle toBundle() {
        final Bundle requestArgs = new Bundle();
        requestArgs.putString(BUSINESS_UNIT_ID_KEY, businessUnitId);
        requestArgs.putString(BUSINESS_UNIT_NAME_KEY, businessUnitName);
        requestArgs.putBoolean(APPLY_TO_ALL_BUSINESS_UNITS_KEY, applyToAllBusinessUnits);
        requestArgs.putBoolean(APPLY_TO_ALL_DAYS_KEY, applyToAllDays);
        requestArgs.putParcelableArrayList(AVAILABILITIES_KEY, availabilities);
        return requestArgs;
    }

    public JSONObject toJson() {
        try {
            final JSONObject json = new JSONObject();
            // With ApplyToAllBusinessUnits set, the unit id is left out of the JSON; the unit name
            // is never sent.
            if (!applyToAllBusinessUnits) {
                json.put(BUSINESS_UNIT_ID_KEY, businessUnitId);
            }
            json.put(APPLY_TO_ALL_BUSINESS_UNITS_KEY, applyToAllBusinessUnits);
            json.put(APPLY_TO_ALL_DAYS_KEY, applyToAllDays);
            final JSONArray entities = new JSONArray();
            // Each day serializes itself through its own toJson, in list order.
            for (EmpAvailabilityDay availability : availabilities) {
                entities.put(availability.toJson());
            }
            json.put(AVAILABILITIES_KEY, entities);
            return json;
        } catch (JSONException e) {
            // On a JSON error the error is logged and an empty object is returned instead of
            // throwing.
            Log2.logErrorWithCause("Unexpected JSONException", e);
            return new JSONObject();
        }
    }

    public EmpAvailabilityRequest(final String businessUnitId_, final String businessUnitName_, final boolean applyToAllBusinessUnits_, final boolean applyToAllDays_, final Iterable<AvailabilityDayView> days) {
        businessUnitId = businessUnitId_;
        businessUnitName = businessUnitName_;
        applyToAllBusinessUnits = applyToAllBusinessUnits_;
        applyToAllDays = applyToAllDays_;
        availabilities = new ArrayList<EmpAvailabilityDay>();
        for (AvailabilityDayView dayView : days) {
            // Time ranges are copied from the views into model ranges by their start and end
            // seconds; a day with null ranges gets an empty list.
            final ArrayList<AvailabilityTimeRange> timeRanges = new ArrayList<AvailabilityTimeRange>();
            final List<AvailabilityTimeRangeView> timeRangeViews = dayView.timeRanges;
            if (timeRangeViews != null) {
                for (AvailabilityTimeRangeView timeRangeView : timeRangeViews) {
                    timeRanges.add(new AvailabilityTimeRange(timeRangeView.startTimeSeconds, timeRangeView.endTimeSeconds));
                }
            }
            // The day's id comes from its selector id and the employee id from the session data;
            // the unit comes from the request rather than the view.
            availabilities.add(new EmpAvailabilityDay(dayView.getSelectorId(),
                    PmApplication.getSessionData().entityId,
                    businessUnitId,
                    businessUnitName,
                    dayView.dayOfWeek,
                    dayView.allDayUnavailable,
                    dayView.note,
                    timeRanges));
        }
    }

}
