/*
 * A mutable, parcelable view of one weekday of availability, built from a joined day and time
 * range cursor. A day is in one of three states: fully available, all day unavailable, or limited
 * to its time ranges (available and allDayUnavailable both false). The cursor constructor consumes
 * every consecutive row of one day. isSameAs compares two views by day, state, ranges and note.
 */
package com.calrirel.android.datamodel2.availabilitycommon;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.TextUtils2;

import java.util.ArrayList;
import java.util.List;

public class AvailabilityDayView extends Entity implements Parcelable {

    /** A list of all day of the week day views in order. */
    public static final List<AvailabilityDayView> DAYS = new ArrayList<>();
    static {
        for (int i = 0; i < 7; ++i) {
            DAYS.add(new AvailabilityDayView(null, i));
        }
    }

    /**
     * available true means free all day. timeRanges stays null unless the cursor constructor finds
     * ranges or a Parcel supplies a list.
     */
    public boolean available;
    public boolean allDayUnavailable;
    public int dayOfWeek;
    public String note;
    public List<AvailabilityTimeRangeView> timeRanges;

    /**
     * The view starts fully available with timeRanges null, so a list must be assigned before
     * addTimeRange is called.
     */
    public AvailabilityDayView(String key, int dayOfWeek) {
        super(key);
        this.dayOfWeek = dayOfWeek;
        this.available = true;
        this.allDayUnavailable = false;
        this.note = null;
    }

    public static final Creator<AvailabilityDayView> CREATOR = new Creator<AvailabilityDayView>() {
        @Override
        public AvailabilityDayView createFromParcel(Parcel in) {
            return new AvailabilityDayView(in);
        }

        @Override
        public AvailabilityDayView[] newArray(int size) {
            return new AvailabilityDayView[size];
        }
    };

    /**
     * Ranges are appended in call order; the cursor constructor calls this in row order, and
     * isSameAs compares ranges by position.
     */
    public void addTimeRange(AvailabilityTimeRangeView timeRange) {
        this.timeRanges.add(timeRange);
    }

    /**
     * Compares dayOfWeek and both flags, then the ranges only for a limited day, then the notes
     * with null treated as empty. Ranges are matched pairwise by position on times only, so the
     * same ranges in another order differ, and a null list equals an empty one. Example: two
     * limited views for day 1, each with one range 32400 to 43200 and notes null and "", are the
     * same.
     */
    public boolean isSameAs(AvailabilityDayView myAvailability) {
        if (dayOfWeek != myAvailability.dayOfWeek) {
            return false;
        }
        if (available != myAvailability.available) {
            return false;
        }
        if (allDayUnavailable != myAvailability.allDayUnavailable) {
            return false;
        }
        //time ranges only matter when the day is neither fully available nor fully unavailable
        if (!available && !allDayUnavailable) {
            if (this.timeRanges != null && !this.timeRanges.isEmpty()) {
                if (myAvailability.timeRanges != null && !myAvailability.timeRanges.isEmpty()) {
                    if (this.timeRanges.size() != myAvailability.timeRanges.size()) {
                        return false;
                    }
                    for (int i = 0; i < this.timeRanges.size(); ++i) {
                        if (!this.timeRanges.get(i).hasSameTimesAs(myAvailability.timeRanges.get(i))) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                if (myAvailability.timeRanges != null && !myAvailability.timeRanges.isEmpty()) {
                    return false;
                }
            }
        }

        //check if the notes are the same
        if (!TextUtils2.nullToEmpty(this.note).equals(TextUtils2.nullToEmpty(myAvailability.note))) {
            return false;
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads one string before dayOfWeek, so the superclass must write
        // exactly that one string here.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.dayOfWeek);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeByte((byte) (allDayUnavailable ? 1 : 0));
        dest.writeString(this.note);
        // A null list is written with a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(this.timeRanges);
    }

    /**
     * Reads one day starting at the cursor's current row. The cursor must come from a query that
     * selects buildSelectColumnsWithDay and keeps one day's rows adjacent. On return, the cursor
     * sits on the last row used, so the caller's moveToNext reaches the next day.
     */
    public AvailabilityDayView(Cursor cursor, AvailabilityDayJoinColumns cols){
        super(cursor.getString(cols.dayEntityIdIndex));

        //if there is no availability day
        if (entityId == null) {
            this.dayOfWeek = 0;
            this.available = true;
            this.allDayUnavailable = false;
            this.note = null;
        } else {
            this.dayOfWeek = cursor.getInt(cols.dayOfWeekIndex);
            this.allDayUnavailable = cursor.getInt(cols.allDayUnavailableIndex) != 0;
            this.note = cursor.getString(cols.noteIndex);

            // cols.rangeIdIndex is the range id alias. A null there means the day row joined no
            // range.
            if (!allDayUnavailable && cursor.getString(cols.rangeIdIndex) != null) {
                available = false;

                timeRanges = new ArrayList<>();

                // The current row is read first, then reading continues while the next row has the
                // same day id. Example: rows A/r1, A/r2, B/r3 give day A two ranges and stop on
                // B's row.
                do {
                    AvailabilityTimeRangeView timeRangeView = new AvailabilityTimeRangeView(cursor, cols);
                    this.addTimeRange(timeRangeView);
                } while (cursor.moveToNext() && entityId.equals(cursor.getString(cols.dayEntityIdIndex)));
                //undo the last moveNext() that caused the entityId to not match
                cursor.moveToPrevious();
            } else {
                // With no ranges, available is the opposite of allDayUnavailable, and timeRanges
                // stays null.
                available = !allDayUnavailable;
            }
        }
    }

    protected AvailabilityDayView(Parcel in) {
        super(in.readString());
        this.dayOfWeek = in.readInt();
        this.available = in.readByte() != 0;
        this.allDayUnavailable = in.readByte() != 0;
        this.note = in.readString();
        this.timeRanges = in.createTypedArrayList(AvailabilityTimeRangeView.CREATOR);
    }

}
