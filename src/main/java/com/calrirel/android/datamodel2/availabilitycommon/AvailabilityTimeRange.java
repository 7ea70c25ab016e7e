/*
 * One start and end span within an AvailabilityDay, with times in seconds. It can be built
 * directly, from server JSON, from a cursor or from a Parcel, and written to JSON or a Parcel.
 * Only the JSON and cursor constructors set the day reference, which the range table reads to bind
 * the owning day's id.
 */
package com.calrirel.android.datamodel2.availabilitycommon;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.datamodel2.common.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class AvailabilityTimeRange extends Entity implements Parcelable {

    public final AvailabilityDay day;
    /** Times in seconds. */
    public final int startTimeSeconds, endTimeSeconds;

    /**
     * Creates a range with no entity id and a null day; the range table's bindValues reads
     * day.entityId and so needs a range that has a day.
     */
    public AvailabilityTimeRange(int startTimeSeconds, int endTimeSeconds) {
        super((String) null);
        this.day = null;
        this.startTimeSeconds = startTimeSeconds;
        this.endTimeSeconds = endTimeSeconds;
    }

    /**
     * Only the two times are written; the entity id and day are left out.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("StartTimeSeconds", startTimeSeconds);
        jsonObject.put("EndTimeSeconds", endTimeSeconds);
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the entity part and then the two times; the day is not parcelled.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.startTimeSeconds);
        dest.writeInt(this.endTimeSeconds);
    }

    public AvailabilityTimeRange(JSONObject json, AvailabilityDay day) throws JSONException {
        super(json);
        this.day = day;
        // Both keys are required; getInt throws JSONException when a key is missing or not a
        // number.
        startTimeSeconds = json.getInt("StartTimeSeconds");
        endTimeSeconds = json.getInt("EndTimeSeconds");
    }

    public AvailabilityTimeRange(Cursor cursor, AvailabilityDay day, AvailabilityTimeRangeColumns cols){
        super(cursor, cols);
        this.day = day;
        // cols must come from AvailabilityTimeRangeColumns built on this same cursor.
        this.startTimeSeconds = cursor.getInt(cols.startTimeIndex);
        this.endTimeSeconds = cursor.getInt(cols.endTimeIndex);
    }

    public static final Creator<AvailabilityTimeRange> CREATOR = new Creator<AvailabilityTimeRange>() {
        @Override
        public AvailabilityTimeRange createFromParcel(Parcel in) {
            return new AvailabilityTimeRange(in);
        }

        @Override
        public AvailabilityTimeRange[] newArray(int size) {
            return new AvailabilityTimeRange[size];
        }
    };

    protected AvailabilityTimeRange(Parcel in) {
        super(in);
        this.startTimeSeconds = in.readInt();
        this.endTimeSeconds = in.readInt();
        // Because the day is not restored here, ranges rebuilt from a Parcel cannot go back
        // through the range table's bindValues.
        this.day = null;
    }

}
