/*
 * Score with fixed bounds 70 and 86, built from JSON, a cursor column, a category or a parcel.
 * ScoreBase stores the value and derives the category from these bounds.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class JobFitScore extends ScoreBase implements Parcelable {
    public JobFitScore(final JSONObject jsonObject, final String fieldName) throws JSONException {
        // A value of 80 is at least 70 but below 86, so it rates CAUTION. A value of 69 is
        // DISCONTINUE, 86 or more is RECOMMEND, and a JSON null gives UNKNOWN.
        super(jsonObject, fieldName, 70, 86);
    }

    public JobFitScore(final Cursor cursor, final int index) {
        super(cursor, index, 70, 86);
    }

    public JobFitScore(final ScoreCategory initialCategory) {
        // Building from RECOMMEND sets the value to 86, CAUTION to 70 and DISCONTINUE to 0.
        // UNKNOWN leaves the value unset.
        super(70, 86, initialCategory);
    }

    public JobFitScore() {
        super(70, 86);
    }

    public JobFitScore(final Parcel parcel) {
        super(parcel, 70, 86);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<JobFitScore> CREATOR = new Parcelable.Creator<JobFitScore>() {
        public JobFitScore createFromParcel(final Parcel in) {
            return new JobFitScore(in);
        }

        public JobFitScore[] newArray(final int size) {
            return new JobFitScore[size];
        }
    };
}
