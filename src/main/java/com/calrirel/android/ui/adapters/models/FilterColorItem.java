/*
 * Parcelable holding a filter color value and its index. Values passed to the public constructor
 * are stored as given, while values read from a parcel pass through FilterColors.normalizeLevel.
 */
package com.calrirel.android.ui.adapters.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.datamodel2.managerjobapplications.FilterColors;

public class FilterColorItem implements Parcelable {

    public final int colorValue;
    public final int colorIndex;

    public FilterColorItem(int value, int colorIndex) {
        this.colorValue = value;
        this.colorIndex = colorIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.colorValue);
        dest.writeInt(this.colorIndex);
    }

    public static final Parcelable.Creator<FilterColorItem> CREATOR
            = new Parcelable.Creator<FilterColorItem>() {
        public FilterColorItem createFromParcel(Parcel in) {
            return new FilterColorItem(in);
        }

        public FilterColorItem[] newArray(int size) {
            return new FilterColorItem[size];
        }
    };

    protected FilterColorItem(Parcel in) {
        // Normalization applies only on read, so a round trip can change colorValue; the index is
        // kept unchanged.
        this.colorValue = FilterColors.normalizeLevel(in.readInt());
        this.colorIndex = in.readInt();
    }
}
