/*
 * Represents one availability entry of a filter: an availability id plus a day-of-week bitmask,
 * stored as a child row whose parent is the filter. Entries come from a cursor row, a Parcel, or a
 * constructor that assigns a random UUID. The superclass handles the id, parent and days, and this
 * class adds only availabilityId to each path.
 */
package com.calrirel.android.datamodel2.managerjobapplicationfilters;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.datamodel2.managerjobapplications.DaysOfWeekSlot;

import java.util.UUID;

public class ManagerJobApplicationFilterAvailability extends DaysOfWeekSlot implements
        Parcelable {

    public final String availabilityId;

    /**
     * filterId becomes the parent id; daysOfWeek is the bitmask that the filter's availability
     * subquery tests against applicant rows.
     */
    public ManagerJobApplicationFilterAvailability(String filterId,
            String availabilityId, int daysOfWeek) {
        super(UUID.randomUUID().toString(), filterId, daysOfWeek);
        this.availabilityId = availabilityId;
    }

    /**
     * Superclass fields are written first and availabilityId last; the Parcel constructor reads
     * them in the same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.availabilityId);
    }

    public ManagerJobApplicationFilterAvailability(Cursor c,
            ManagerJobApplicationFilterAvailabilityCursor rc) {
        super(c, rc);
        this.availabilityId = c.getString(rc.availabilityIdIndex);
    }

    protected ManagerJobApplicationFilterAvailability(Parcel in) {
        super(in);
        this.availabilityId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The filter's Parcel constructor uses this through readTypedList.
     */
    public static final Creator<ManagerJobApplicationFilterAvailability> CREATOR = new Creator<ManagerJobApplicationFilterAvailability>() {
        @Override
        public ManagerJobApplicationFilterAvailability createFromParcel(
                Parcel source) {
            return new ManagerJobApplicationFilterAvailability(source);
        }

        @Override
        public ManagerJobApplicationFilterAvailability[] newArray(int size) {
            return new ManagerJobApplicationFilterAvailability[size];
        }
    };
}
