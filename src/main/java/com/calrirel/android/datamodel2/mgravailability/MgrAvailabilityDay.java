/*
 * Manager availability day entity, stored in mgr_availability_day with its time ranges in
 * mgr_availability_time_range. All field handling lives in AvailabilityDay. This subclass supplies
 * the manager time range table, both when writing child rows and when reading from the database.
 * It also provides a Parcelable CREATOR, so lists of days can travel in a Bundle as
 * MgrAvailabilityRequestParams does.
 */
package com.calrirel.android.datamodel2.mgravailability;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDay;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayColumns;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRange;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeDao;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MgrAvailabilityDay extends AvailabilityDay implements Parcelable {

    public MgrAvailabilityDay(String id, String employeeId, String businessUnitId,
                              String businessUnitName, int dayOfWeek, boolean allDayUnavailable,
                              String note, List<AvailabilityTimeRange> timeRanges) {
        super(id, employeeId, businessUnitId, businessUnitName, dayOfWeek, allDayUnavailable, note,
                timeRanges);
    }

    @Override
    public void writeChildRows(SQLiteDatabase db) {
        super.writeChildRows(db);
        // Runs after the base child rows are written and sends the inherited timeRanges list to
        // the manager time range table.
        MgrAvailabilityTimeRangeTable.INSTANCE.upsertAll(db, timeRanges);
    }

    public MgrAvailabilityDay(JSONObject json, String employeeId, String businessUnitId,
                              String businessUnitName) throws JSONException {
        super(json, employeeId, businessUnitId, businessUnitName);
    }

    // region Database reading

    public MgrAvailabilityDay(SQLiteDatabase db, Cursor cursor, AvailabilityDayColumns columns,
            AvailabilityTimeRangeDao timeRangeDao) {
        // MgrAvailabilityDayDao passes MgrAvailabilityTimeRangeTable.INSTANCE here, so the day's
        // ranges are read from the manager table.
        super(db, cursor, columns, timeRangeDao);
    }

    // endregion

    // region Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds no fields, so the Parcel layout is the base class's alone; the Parcel constructor
        // below reads only that.
        super.writeToParcel(dest, flags);
    }

    protected MgrAvailabilityDay(Parcel in) {
        super(in);
    }

    public static final Creator<MgrAvailabilityDay> CREATOR =
            new Creator<MgrAvailabilityDay>() {
                @Override
                public MgrAvailabilityDay createFromParcel(Parcel in) {
                    return new MgrAvailabilityDay(in);
                }

                @Override
                public MgrAvailabilityDay[] newArray(int size) {
                    return new MgrAvailabilityDay[size];
                }
            };

    // endregion

}
