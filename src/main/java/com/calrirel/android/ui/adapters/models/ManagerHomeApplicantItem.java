/*
 * Home row for an applicant that extends HomeItem with a name, a status and a count. Writing calls
 * the parent first and then appends its three fields; the reading constructor mirrors this by
 * letting HomeItem consume its four values before reading its own. The status is normalized with
 * FilterColors.normalizeLevel only when read from a parcel.
 */
package com.calrirel.android.ui.adapters.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.datamodel2.managerjobapplications.FilterColors;

public class ManagerHomeApplicantItem extends HomeItem implements Parcelable {

    public final String applicantName;
    public final int status;
    public final int count;

    public ManagerHomeApplicantItem(final int type, final String title, final boolean highlighted, final boolean enabled, final String applicantName, final int status, final int count) {
        super(type, title, highlighted, enabled);
        this.applicantName = applicantName;
        this.status = status;
        this.count = count;
    }

    @Override
    public int describeContents() {
        // Delegates to HomeItem, which reports no special contents.
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.applicantName);
        dest.writeInt(this.status);
        dest.writeInt(this.count);
    }

    public static final Parcelable.Creator<ManagerHomeApplicantItem> CREATOR
            = new Parcelable.Creator<ManagerHomeApplicantItem>() {
        public ManagerHomeApplicantItem createFromParcel(Parcel in) {
            return new ManagerHomeApplicantItem(in);
        }

        public ManagerHomeApplicantItem[] newArray(int size) {
            return new ManagerHomeApplicantItem[size];
        }
    };

    /**
     * super(in) must run first because the parent's values precede these in the parcel.
     */
    protected ManagerHomeApplicantItem(Parcel in) {
        super(in);
        this.applicantName = in.readString();
        // The status read from a parcel is normalized, while one passed to the constructor is kept
        // as given.
        this.status = FilterColors.normalizeLevel(in.readInt());
        this.count = in.readInt();
    }
}
