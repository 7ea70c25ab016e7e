/*
 * One job position of a business unit, built either from JSON or from a cursor row, holding its
 * title, the Business2 it belongs to and whether it is managerial.
 */
package com.calrirel.android.business;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class JobPosition extends Entity
{
    public final String title;
    public final Business2 business;
    public final boolean managerial;

    public JobPosition(JSONObject json, Business2 business) throws JSONException
    {
        super(json);
        this.title = json.getString("Title");
        this.business = business;
        // Title is required, while IsManagerial is optional and defaults to false when absent.
        this.managerial = json.optBoolean("IsManagerial", false);
    }
    
    public JobPosition(Cursor cursor, Business2 business,
            JobPositionColumns cols)
    {
        super(cursor, cols);
        this.title = cursor.getString(cols.titleIndex);
        this.business = business;
        // Any nonzero stored integer counts as managerial.
        this.managerial = cursor.getInt(cols.managerialIndex) != 0;
    }
}
