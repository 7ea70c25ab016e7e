/*
 * Time slot that also carries an availability id, read either from the AvailabilityId field of a
 * JSON object or from a cursor column found by AvailabilityColumns.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Availability time slot of a job application.
 */
public class Availability extends TimeSlot {
    public final String availabilityId;

    public Availability(final JSONObject jsonObject, final String fieldName) throws JSONException {
        super(jsonObject, fieldName);
        // TimeSlot reads the inherited fields first. getString throws JSONException if
        // AvailabilityId is absent.
        availabilityId = jsonObject.getString("AvailabilityId");
    }

    public Availability(Cursor cursor, AvailabilityColumns columns) {
        super(cursor, columns);
        availabilityId = cursor.getString(columns.availabilityIdIndex);
    }
}
