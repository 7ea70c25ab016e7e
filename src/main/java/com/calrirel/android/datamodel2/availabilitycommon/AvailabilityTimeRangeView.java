package com.calrirel.android.datamodel2.availabilitycommon;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Editable start/end pair for a day view. rangeId is fixed once constructed.
 */
public class AvailabilityTimeRangeView implements Parcelable {

    public final String rangeId;
    /** Times in seconds. */
    public int startTimeSeconds, endTimeSeconds;

    /**
     * -1 in both times marks a range whose times are not set yet.
     */
    public AvailabilityTimeRangeView() {
        this.rangeId = null;
        this.startTimeSeconds = -1;
        this.endTimeSeconds = -1;
    }

    /**
     * Compares times only and ignores rangeId, so ranges from different days can match.
     */
    public boolean hasSameTimesAs(AvailabilityTimeRangeView range) {
        return this.startTimeSeconds == range.startTimeSeconds && this.endTimeSeconds == range.endTimeSeconds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rangeId);
        dest.writeInt(this.startTimeSeconds);
        dest.writeInt(this.endTimeSeconds);
    }

    /**
     * The copy keeps the same rangeId, and later edits to its times leave the source unchanged.
     */
    public AvailabilityTimeRangeView(AvailabilityTimeRangeView range) {
        this.rangeId = range.rangeId;
        this.startTimeSeconds = range.startTimeSeconds;
        this.endTimeSeconds = range.endTimeSeconds;
    }

    /**
     * rangeIdIndex points at the range id alias built by buildSelectColumns, not at a day id.
     */
    public AvailabilityTimeRangeView(Cursor cursor, AvailabilityTimeRangeJoinColumns cols){
        this.rangeId = cursor.getString(cols.rangeIdIndex);
        this.startTimeSeconds = cursor.getInt(cols.startTimeIndex);
        this.endTimeSeconds = cursor.getInt(cols.endTimeIndex);
    }

    public static final Creator<AvailabilityTimeRangeView> CREATOR = new Creator<AvailabilityTimeRangeView>() {
        @Override
        public AvailabilityTimeRangeView createFromParcel(Parcel in) {
            return new AvailabilityTimeRangeView(in);
        }

        @Override
        public AvailabilityTimeRangeView[] newArray(int size) {
            return new AvailabilityTimeRangeView[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes.
     */
    protected AvailabilityTimeRangeView(Parcel in) {
        this.rangeId = in.readString();
        this.startTimeSeconds = in.readInt();
        this.endTimeSeconds = in.readInt();
    }

}
