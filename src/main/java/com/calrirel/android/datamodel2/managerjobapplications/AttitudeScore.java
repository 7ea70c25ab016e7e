/*
 * Score with fixed bounds 3 and 8, built from JSON, a cursor column, a category or a parcel.
 * ScoreBase stores the value and derives the category, so every constructor here passes the same
 * two bounds.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AttitudeScore extends ScoreBase implements Parcelable {
    public AttitudeScore(final JSONObject jsonObject, final String fieldName) throws JSONException {
        // A value of 5 is at least 3 but below 8, so ScoreBase rates it CAUTION. A value of 2 is
        // DISCONTINUE, 8 or more is RECOMMEND, and a JSON null gives UNKNOWN.
        super(jsonObject, fieldName, 3, 8);
    }

    public AttitudeScore(final Cursor cursor, final int index) {
        super(cursor, index, 3, 8);
    }

    public AttitudeScore(final ScoreCategory initialCategory) {
        super(3, 8, initialCategory);
    }

    public AttitudeScore() {
        super(3, 8);
    }

    public AttitudeScore(final Parcel parcel) {
        // Reads back what writeToParcel wrote: the value int, then the set flag byte.
        super(parcel, 3, 8);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<AttitudeScore> CREATOR = new Parcelable.Creator<AttitudeScore>() {
        public AttitudeScore createFromParcel(final Parcel in) {
            return new AttitudeScore(in);
        }

        public AttitudeScore[] newArray(final int size) {
            return new AttitudeScore[size];
        }
    };
}
