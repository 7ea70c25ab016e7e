/*
 * Holds one day of cached availability together with the business unit it belongs to. It is built
 * either from a joined cursor row or as an empty placeholder for a day with no stored row. It
 * extends the shared day view with the unit's id and name, adds both to equality checks and
 * carries them through Parcel serialization after the superclass fields.
 */
package com.calrirel.android.datamodel2.empavailability;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.logging.TextUtils2;

public class EmpAvailabilityBusinessUnitDayView extends AvailabilityDayView {

    @Override
    public boolean isSameAs(AvailabilityDayView other) {
        if (!(other instanceof EmpAvailabilityBusinessUnitDayView)) {
            return false;
        }

        final EmpAvailabilityBusinessUnitDayView otherDay = (EmpAvailabilityBusinessUnitDayView) other;

        if (!TextUtils2.nullToEmpty(businessUnitId).equals(TextUtils2.nullToEmpty(otherDay.businessUnitId))) {
            return false;
        }

        if (!TextUtils2.nullToEmpty(businessUnitName).equals(TextUtils2.nullToEmpty(otherDay.businessUnitName))) {
            return false;
        }

        return super.isSameAs(other);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields are written first and the Parcel constructor reads them back
        // first, so the id-then-name order here must match that constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(businessUnitId);
        dest.writeString(businessUnitName);
    }

    protected EmpAvailabilityBusinessUnitDayView(Parcel in) {
        super(in);
        businessUnitId = in.readString();
        businessUnitName = in.readString();
    }

    public static final Parcelable.Creator<EmpAvailabilityBusinessUnitDayView> CREATOR = new Parcelable.Creator<EmpAvailabilityBusinessUnitDayView>() {
        public EmpAvailabilityBusinessUnitDayView createFromParcel(Parcel source) {
            return new EmpAvailabilityBusinessUnitDayView(source);
        }

        public EmpAvailabilityBusinessUnitDayView[] newArray(int size) {
            return new EmpAvailabilityBusinessUnitDayView[size];
        }
    };

    public String businessUnitId;
    public String businessUnitName;


    /* from cursor constructor */
    public EmpAvailabilityBusinessUnitDayView(final Cursor cursor, final EmpAvailabilityCursorColumns cursorColumns) {
        super(cursor, cursorColumns);
        businessUnitId = cursor.getString(cursorColumns.businessUnitIdIndex);
        businessUnitName = cursor.getString(cursorColumns.businessUnitNameIndex);
    }

    /* placeholder for a day without stored availability */
    public EmpAvailabilityBusinessUnitDayView(final String id, final int day, final String businessUnitId_, final String businessUnitName_) {
        super(id, day);
        businessUnitId = businessUnitId_;
        businessUnitName = businessUnitName_;
    }

}
