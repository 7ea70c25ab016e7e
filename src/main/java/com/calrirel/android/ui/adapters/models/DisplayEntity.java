/*
 * Parcelable pairing an Entity id with a display label. The parent writes first and the label
 * follows; the reading constructor takes the id string back, hands it to Entity, then reads the
 * label, so both sides keep that order.
 */
package com.calrirel.android.ui.adapters.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.datamodel2.common.Entity;

public class DisplayEntity extends Entity implements Parcelable {

    public final String label;

    public DisplayEntity(final String id, final String label) {
        super(id);
        this.label = label;
    }

    public static final Parcelable.Creator<DisplayEntity> CREATOR
            = new Parcelable.Creator<DisplayEntity>() {
        public DisplayEntity createFromParcel(Parcel in) {
            return new DisplayEntity(in);
        }

        public DisplayEntity[] newArray(int size) {
            return new DisplayEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read order must mirror writeToParcel: the id string first, then the label.
     */
    protected DisplayEntity(Parcel in) {
        super(in.readString());
        this.label = in.readString();
    }
}
