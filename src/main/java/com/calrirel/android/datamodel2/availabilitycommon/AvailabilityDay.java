/*
 * Holds one weekday of availability for an employee in a business unit, with an optional note and
 * a list of time ranges, and can be built from server JSON, from a database cursor or from a
 * Parcel. toJson writes the day back as a JSON object, and writeToParcel writes the fields in
 * exactly the order the Parcel constructor reads them. Concrete subclasses add the table-specific
 * parts. The cursor constructor reads only the shared columns and loads the ranges through the
 * given AvailabilityTimeRangeDao.
 */
package com.calrirel.android.datamodel2.availabilitycommon;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.JsonFields;
import com.calrirel.android.logging.TextUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AvailabilityDay extends Entity {

    public final String businessUnitId, businessUnitName, employeeId;
    public final int dayOfWeek;
    public final boolean allDayUnavailable;
    public final String note;

    /**
     * Each constructor fills this differently: the first keeps the caller's list, the JSON and
     * Parcel constructors build a new ArrayList, and the cursor constructor keeps whatever
     * findByDay returns.
     */
    public final List<AvailabilityTimeRange> timeRanges;

    public AvailabilityDay(String selectorId, String employeeId, String businessUnitId,
                           String businessUnitName, int dayOfWeek, boolean allDayUnavailable,
                           String note, List<AvailabilityTimeRange> timeRanges) {
        super(selectorId);
        this.employeeId = employeeId;
        this.businessUnitId = businessUnitId;
        this.businessUnitName = businessUnitName;
        this.dayOfWeek = dayOfWeek;
        this.allDayUnavailable = allDayUnavailable;
        this.note = note;
        this.timeRanges = timeRanges;
    }

    /**
     * DayOfWeek is always written, AllDayUnavailable only when true, and Note only when non-empty.
     * TimeRanges is written only for a day that is not all-day unavailable and has at least one
     * range. For example, a day with allDayUnavailable true and two ranges yields only DayOfWeek
     * and AllDayUnavailable.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject dayJson = new JSONObject();
        dayJson.put("DayOfWeek", dayOfWeek);
        if (allDayUnavailable) {
            dayJson.put("AllDayUnavailable", true);
        }
        if (!TextUtils2.isNullOrEmpty(note)) {
            dayJson.put("Note", note);
        }
        // timeRanges must not be null here, because isEmpty is called on it whenever
        // allDayUnavailable is false.
        if (!allDayUnavailable && !timeRanges.isEmpty()) {
            JSONArray timeRangesJson = new JSONArray();
            for (AvailabilityTimeRange timeRange : timeRanges) {
                JSONObject timeRangeJson = timeRange.toJson();
                timeRangesJson.put(timeRangeJson);
            }
            dayJson.put("TimeRanges", timeRangesJson);
        }
        return dayJson;
    }

    /**
     * The write order must match the reads in the Parcel constructor. The boolean goes out as a
     * single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.employeeId);
        dest.writeString(this.businessUnitId);
        dest.writeString(this.businessUnitName);
        dest.writeInt(this.dayOfWeek);
        dest.writeByte((byte) (this.allDayUnavailable ? 1 : 0));
        dest.writeString(this.note);
        dest.writeTypedList(this.timeRanges);
    }

    /**
     * Constructs an AvailabilityDay and its AvailabilityTimeRange list from JSON.
     *
     * @param json the json from the server
     * @param employeeId the id of the person
     * @param businessUnitId the id of the business unit
     * @param businessUnitName the name of the bu
     * @throws org.json.JSONException if the json is malformed
     */
    public AvailabilityDay(JSONObject json, String employeeId, String businessUnitId,
                           String businessUnitName) throws JSONException {
        super(json);
        this.employeeId = employeeId;
        this.businessUnitId = businessUnitId;
        this.businessUnitName = businessUnitName;
        this.dayOfWeek = json.getInt("DayOfWeek");
        // AllDayUnavailable and TimeRanges are required, since getBoolean and getJSONArray throw
        // JSONException for a missing key, while Note is read as optional.
        this.allDayUnavailable = json.getBoolean("AllDayUnavailable");
        this.note = JsonFields.optString(json, "Note");
        timeRanges = new ArrayList<>();
        JSONArray jsonRanges = json.getJSONArray("TimeRanges");
        int numRanges = jsonRanges.length();
        for (int i = 0; i < numRanges; ++i) {
            // Each range keeps a reference to this day, which the range table later binds as the
            // owning day's id.
            AvailabilityTimeRange timeRange = new AvailabilityTimeRange(jsonRanges.getJSONObject(i), this);
            timeRanges.add(timeRange);
        }
    }

    /**
     * Constructor for use when constructing subclass objects from a cursor. This block will read
     * the superclass fields, and the class that extends AvailabilityDay must read subclass fields.
     */
    public AvailabilityDay(SQLiteDatabase dbh,
                           Cursor cursor,
                           AvailabilityDayColumns cols,
                           AvailabilityTimeRangeDao timeRangeDao){
        super(cursor, cols);
        this.employeeId = cursor.getString(cols.employeeIdIndex);
        this.businessUnitId = cursor.getString(cols.businessUnitIdIndex);
        this.businessUnitName = cursor.getString(cols.businessUnitNameIndex);
        this.dayOfWeek = cursor.getInt(cols.dayOfWeekIndex);
        // The flag is stored as an integer, and any nonzero value reads as true.
        this.allDayUnavailable = cursor.getInt(cols.allDayUnavailableIndex) != 0;
        this.note = cursor.getString(cols.noteIndex);
        // This issues one extra query per day row, so loading N days through findByBusinessUnitId
        // runs N + 1 queries.
        this.timeRanges = timeRangeDao.findByDay(dbh, this);
    }

    /**
     * Ranges read back here have a null day, because the AvailabilityTimeRange Parcel constructor
     * does not restore it.
     */
    protected AvailabilityDay(Parcel in) {
        super(in);
        this.employeeId = in.readString();
        this.businessUnitId = in.readString();
        this.businessUnitName = in.readString();
        this.dayOfWeek = in.readInt();
        this.allDayUnavailable = in.readByte() != 0;
        this.note = in.readString();
        this.timeRanges = new ArrayList<>();
        in.readTypedList(this.timeRanges, AvailabilityTimeRange.CREATOR);
    }

}
