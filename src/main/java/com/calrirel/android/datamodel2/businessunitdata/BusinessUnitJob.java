/*
 * A job opening of a business unit, keyed by its job id with the unit id as parent, and carrying
 * its title. It can be built from server JSON, from a cached row or from a Parcel. The comparator
 * orders openings by title, ignoring case.
 */
package com.calrirel.android.datamodel2.businessunitdata;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.datamodel2.common.KeyedModel;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessUnitJob extends KeyedModel implements Parcelable
{
    /**
     * Used by BusinessUnitData to order openings parsed from JSON; the cached path orders by the
     * same column with COLLATE NOCASE in SQL instead.
     */
    public static final Comparator<BusinessUnitJob> BY_TITLE_IGNORE_CASE = new Comparator<BusinessUnitJob>()
    {
        @Override
        public int compare(final BusinessUnitJob left, final BusinessUnitJob right)
        {
            return left.jobTitle.compareToIgnoreCase(right.jobTitle);
        }
    };

    public final String jobTitle;

    protected BusinessUnitJob(final JSONObject json, final String businessUnitId)
        throws JSONException
    {
        super(json.getString("JobId"), businessUnitId);
        jobTitle = json.getString("JobTitle");
    }

    public BusinessUnitJob(final Cursor cursor, final BusinessUnitJobCursor columns)
    {
        super(cursor, columns);
        jobTitle = cursor.getString(columns.jobTitleIndex);
    }

    public static final Creator<BusinessUnitJob> CREATOR = new Creator<BusinessUnitJob>()
    {
        @Override
        public BusinessUnitJob createFromParcel(final Parcel in)
        {
            return new BusinessUnitJob(in);
        }

        @Override
        public BusinessUnitJob[] newArray(final int size)
        {
            return new BusinessUnitJob[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        super.writeToParcel(dest, flags);
        // jobTitle goes after the superclass fields, which is the order the Parcel constructor
        // reads them back in.
        dest.writeString(jobTitle);
    }

    protected BusinessUnitJob(final Parcel in)
    {
        super(in);
        jobTitle = in.readString();
    }
}
