/*
 * Wraps the time-slot model as the availability entry of a business unit, built from a server JSON
 * object with its unit id, from a cached database row, or from a Parcel. It adds no fields of its
 * own, so all of its state and its parcel layout come from TimeSlot.
 */
package com.calrirel.android.datamodel2.businessunitdata;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.datamodel2.managerjobapplications.TimeSlot;
import com.calrirel.android.datamodel2.managerjobapplications.TimeSlotColumns;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessAvailability extends TimeSlot implements Parcelable
{
    /**
     * The business unit id is handed to TimeSlot along with the JSON; BusinessUnitData passes its
     * own entityId here.
     */
    public BusinessAvailability(final JSONObject json, final String businessUnitId)
        throws JSONException
    {
        super(json, businessUnitId);
    }

    public BusinessAvailability(final Cursor cursor, final TimeSlotColumns columns)
    {
        super(cursor, columns);
    }

    public static final Creator<BusinessAvailability> CREATOR = new Creator<BusinessAvailability>()
    {
        @Override
        public BusinessAvailability createFromParcel(final Parcel in)
        {
            return new BusinessAvailability(in);
        }

        @Override
        public BusinessAvailability[] newArray(final int size)
        {
            return new BusinessAvailability[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags)
    {
        // Only the superclass fields are written, which matches the Parcel constructor, since it
        // reads them back through super alone.
        super.writeToParcel(out, flags);
    }

    protected BusinessAvailability(final Parcel in)
    {
        super(in);
    }
}
