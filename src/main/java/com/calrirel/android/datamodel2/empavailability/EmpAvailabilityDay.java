/*
 * Employee availability for one day of the week in one business unit, with its time ranges. It can
 * be built from explicit values, a database cursor or a JSON object, is stored in SQLite and is
 * passed between components as a Parcelable. The shared day logic lives in the superclass; this
 * class names the employee time range table as the place where child rows are written and supplies
 * the Parcel creator.
 */
package com.calrirel.android.datamodel2.empavailability;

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

public class EmpAvailabilityDay extends AvailabilityDay implements Parcelable {

    public EmpAvailabilityDay(
            final String id_,
            final String employeeId_,
            final String businessUnitId_, final String businessUnitName_,
            final int dayOfWeek_,
            final boolean allDayUnavailable_, final String note_,
            final List<AvailabilityTimeRange> timeRanges_) {
        super(id_, employeeId_, businessUnitId_, businessUnitName_, dayOfWeek_, allDayUnavailable_, note_, timeRanges_);
    }

    public EmpAvailabilityDay(final SQLiteDatabase db, final Cursor cursor, final AvailabilityDayColumns cursorColumns, final AvailabilityTimeRangeDao timeRangeDao) {
        super(db, cursor, cursorColumns, timeRangeDao);
    }

    public EmpAvailabilityDay(final JSONObject json, final String employeeId_, final String businessUnitId_, final String businessUnitName_) throws JSONException {
        super(json, employeeId_, businessUnitId_, businessUnitName_);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeChildRows(SQLiteDatabase db) {
        // The superclass writes its own child rows first; the day's time ranges are then upserted
        // into the employee time range table.
        super.writeChildRows(db);
        /* Insert time ranges. */
        EmpAvailabilityTimeRangeTable.INSTANCE.upsertAll(db, timeRanges);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // There are no fields beyond the superclass's, so the Parcel constructor below only has to
        // call super(in).
        super.writeToParcel(dest, flags);
    }

    // protected constructor for read from Parcelable
    protected EmpAvailabilityDay(Parcel in) {
        super(in);
    }

    /**
     * Required by Parcelable; it rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<EmpAvailabilityDay> CREATOR
            = new Parcelable.Creator<EmpAvailabilityDay>() {
        public EmpAvailabilityDay createFromParcel(Parcel in) {
            return new EmpAvailabilityDay(in);
        }

        public EmpAvailabilityDay[] newArray(int size) {
            return new EmpAvailabilityDay[size];
        }
    };

}
