/*
 * Availability day view that also carries the id and name of the business unit it belongs to. It
 * can be built from plain values, from a joined cursor row whose column indexes come from
 * MgrAvailabilityDayCursorColumns, or from a Parcel. The Parcel write side and read side must keep
 * the same field order. isSameAs adds the two business unit fields to the base comparison.
 */
package com.calrirel.android.datamodel2.mgravailability;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.logging.TextUtils2;

@SuppressWarnings("unused")
public class MgrAvailabilityBusinessUnitDayView extends AvailabilityDayView
        implements Parcelable {

    public String businessUnitId;
    public String businessUnitName;

    /**
     * Returns false for any object that is not this subclass, null included. It then requires
     * equal business unit ids and names before deferring to the base class for the remaining
     * fields.
     */
    @Override
    public boolean isSameAs(AvailabilityDayView other) {
        if (!(other instanceof MgrAvailabilityBusinessUnitDayView)) {
            return false;
        }
        MgrAvailabilityBusinessUnitDayView ov = (MgrAvailabilityBusinessUnitDayView)other;
        if (!TextUtils2.nullToEmpty(businessUnitId).equals(
                TextUtils2.nullToEmpty(ov.businessUnitId))) {
            return false;
        }
        if (!TextUtils2.nullToEmpty(businessUnitName).equals(
                TextUtils2.nullToEmpty(ov.businessUnitName))) {
            return false;
        }
        return super.isSameAs(other);
    }

    public MgrAvailabilityBusinessUnitDayView(String id, int dayOfWeek, String businessUnitId,
                                              String businessUnitName) {
        super(id, dayOfWeek);
        this.businessUnitId = businessUnitId;
        this.businessUnitName = businessUnitName;
    }

    // region Database reading

    public MgrAvailabilityBusinessUnitDayView(Cursor cursor,
            MgrAvailabilityDayCursorColumns columns) {
        super(cursor, columns);
        // Both strings are read by index, so the columns object must have been built from this
        // same cursor.
        businessUnitId = cursor.getString(columns.businessUnitIdIndex);
        businessUnitName = cursor.getString(columns.businessUnitNameIndex);
    }

    // endregion

    // region Parcelable implementation

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields. The Parcel constructor reads them back in exactly this
        // order: base fields first, then the id, then the name.
        dest.writeString(businessUnitId);
        dest.writeString(businessUnitName);
    }

    protected MgrAvailabilityBusinessUnitDayView(Parcel in) {
        super(in);
        this.businessUnitId = in.readString();
        this.businessUnitName = in.readString();
    }

    public static final Creator<MgrAvailabilityBusinessUnitDayView> CREATOR =
            new Creator<MgrAvailabilityBusinessUnitDayView>() {
                @Override
                public MgrAvailabilityBusinessUnitDayView createFromParcel(Parcel in) {
                    return new MgrAvailabilityBusinessUnitDayView(in);
                }

                @Override
                public MgrAvailabilityBusinessUnitDayView[] newArray(int size) {
                    return new MgrAvailabilityBusinessUnitDayView[size];
                }
            };

    // endregion
}
