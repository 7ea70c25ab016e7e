package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.Cursor;
import android.os.Parcel;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.logging.JsonFields;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named time slot on selected days of the week.
 */
public class TimeSlot  extends DaysOfWeekSlot {
    /** Name of the slot. */
    public final String name;

    /** Offset in seconds after midnight when the slot starts. */
    public final int startSeconds;
    /**
     * Optional offset in seconds after midnight when the slot ends. See getEndOrDefault.
     */
    public final Integer endSeconds;

    /**
     * Name and StartTimeSeconds are required. EndTimeSeconds is optional and may stay null.
     */
    public TimeSlot(final JSONObject jsonObject, final String fieldName) throws JSONException {
        super(jsonObject, fieldName);
        name = jsonObject.getString("Name");
        startSeconds = jsonObject.getInt("StartTimeSeconds");
        endSeconds = JsonFields.optInt(jsonObject, "EndTimeSeconds");
    }

    /**
     * Orders slots by start time, then by end time, then by name ignoring case.
     */
    public static final Comparator<TimeSlot> timeOrder  = new Comparator<TimeSlot>() {
        @Override
        public int compare(final TimeSlot lhs, final TimeSlot rhs) {
            return lhs.compareByTime(rhs);
        }
    };

    /**
     * Compares with another slot by start time, end time and name.
     * @param rhs Time slot to compare
     * @return Less than zero if this slot goes before rhs, greater than zero if after.
     */
    private int compareByTime(final TimeSlot rhs) {
        if (startSeconds < rhs.startSeconds) {
            return -1;
        }
        if (startSeconds > rhs.startSeconds) {
            return 1;
        }

        // Equal start times fall back to the end time, then to the name ignoring case. Slots that
        // match in all three compare as 0.
        final int lhsEnd = getEndOrDefault();
        final int rhsEnd = rhs.getEndOrDefault();
        if (lhsEnd < rhsEnd) {
            return -1;
        }
        if (lhsEnd > rhsEnd) {
            return 1;
        }

        return name.compareToIgnoreCase(rhs.name);
    }

    /**
     * Gets the slot end time for use in sorting. A missing end counts as two days; an end not
     * after the start counts as falling on the next day.
     * @return End time in seconds.
     */
    private int getEndOrDefault() {
        // A slot from 79200 to 7200 wraps past midnight and counts as ending at 93600. It
        // therefore sorts after a slot with the same start that ends at 82800. A missing end
        // counts as 172800.
        if (endSeconds == null) {
            return 172800;
        }
        if (endSeconds <= startSeconds) {
            return endSeconds + 86400;
        }
        return endSeconds;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(startSeconds);
        // -1 stands for a missing end; the Parcel constructor turns it back into null. Write order
        // must match that constructor.
        dest.writeInt(endSeconds == null ? -1 : endSeconds);
    }

    /**
     * Constructor extracting columns from a cursor.
     * @param cursor Query cursor.
     * @param columns Offsets of the cursor columns.
     */
    public TimeSlot(final Cursor cursor, final TimeSlotColumns columns) {
        super(cursor, columns);
        name = cursor.getString(columns.nameIndex);
        startSeconds = cursor.getInt(columns.startTimeIndex);
        // The end is read as an Integer, so it stays optional here as in the JSON constructor.
        endSeconds = DateUtils.getInteger(cursor, columns.endTimeIndex);
    }

    /**
     * Reads a slot written by writeToParcel.
     * @param parcel Parcel from which to read.
     */
    protected TimeSlot(final Parcel parcel) {
        super(parcel);
        name = parcel.readString();
        startSeconds = parcel.readInt();
        // Reads in writeToParcel order: inherited fields, name, start, end.
        int endInt = parcel.readInt();
        this.endSeconds = endInt == -1 ? null : endInt;
    }
}
