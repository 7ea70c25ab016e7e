/*
 * Mutable Parcelable row model for a home list, holding a type code, title and two display flags.
 * Booleans go into the parcel as ints, 1 for true and 0 for false, and are read back as true only
 * when equal to 1, so subclasses that append fields rely on this exact four-value order.
 */
package com.calrirel.android.ui.adapters.models;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeItem implements Parcelable {
    public int      type;
    public String   title;
    public boolean  highlighted;
    public boolean  enabled;

    public HomeItem(final int type, final String title, final boolean highlighted,  final boolean enabled) {
        this.type = type;
        this.title = title;
        this.highlighted = highlighted;
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeInt(this.highlighted ? 1 : 0);
        dest.writeInt(this.enabled ? 1 : 0);
    }

    public static final Parcelable.Creator<HomeItem> CREATOR
            = new Parcelable.Creator<HomeItem>() {
        public HomeItem createFromParcel(Parcel in) {
            return new HomeItem(in);
        }

        public HomeItem[] newArray(int size) {
            return new HomeItem[size];
        }
    };

    protected HomeItem(Parcel in) {
        this.type = in.readInt();
        this.title = in.readString();
        // Any value other than 1 reads as false.
        this.highlighted = in.readInt() == 1;
        this.enabled = in.readInt() == 1;
    }
}
