package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.Cursor;
import android.os.Parcel;

import com.calrirel.android.datamodel2.common.KeyedModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes a slot that repeats on given days of the week.
 */
public abstract class DaysOfWeekSlot extends KeyedModel {
    /**
     * Kept as the plain int from JSON, cursor or parcel; it is not checked here.
     */
    public int daysOfWeek;

    /**
     * DaysOfWeek is required; getInt throws JSONException when it is missing.
     */
    public DaysOfWeekSlot(final JSONObject jsonObject, final String fieldName) throws JSONException {
        super(jsonObject, fieldName);
        daysOfWeek = jsonObject.getInt("DaysOfWeek");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the inherited fields. The Parcel constructor reads in the same order, and
        // subclasses append after it.
        dest.writeInt(daysOfWeek);
    }

    /**
     * Creates a slot from the given ids and days of week.
     * @param daysOfWeek Days of the week value.
     */
    public DaysOfWeekSlot(final String menuId, final String slotId, final int daysOfWeek) {
        super(menuId, slotId);
        this.daysOfWeek = daysOfWeek;
    }

    /**
     * Constructor extracting columns from a cursor.
     * @param cursor Query cursor.
     * @param columns Offsets of the cursor columns.
     */
    public DaysOfWeekSlot(final Cursor cursor, final DaysOfWeekColumns columns) {
        super(cursor, columns);
        // Index comes from DaysOfWeekColumns, which looks it up by the days_of_week column name.
        daysOfWeek = cursor.getInt(columns.daysOfWeekIndex);
    }

    /**
     * Reads a slot written by writeToParcel.
     * @param parcel Parcel from which to read.
     */
    protected DaysOfWeekSlot(final Parcel parcel) {
        super(parcel);
        daysOfWeek = parcel.readInt();
    }
}
