/*
 * Holds one person's shift in a roster, built either from a server JSON object or from a stored
 * cursor row; the owning roster id is supplied separately in both cases. Task names are kept as
 * one string joined by NUL characters. That is the form RosterTable stores and the cursor
 * constructor reads back, and getTaskNames turns it into a comma-separated list.
 */
package com.calrirel.android.roster2;

import android.database.Cursor;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.JsonFields;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RosterEntry extends Entity {

    public final String rosterId;
    public final String versionId;
    public final boolean earlyOutClose;
    final String personId;
    final String firstName;
    final String lastName;
    final boolean hasPhoto;
    final Date startDate;
    final Date endDate;
    final String jobTitle;
    final String jobCode;
    final String tasks;

    public RosterEntry(JSONObject json, String rosterId) throws JSONException {
        super(json);
        this.rosterId = rosterId;
        versionId = json.getString("VersionId");
        personId = json.getString("PersonId");
        // Name fields go through JsonFields with a single-space fallback. The other fields use
        // getString or getBoolean, which throw JSONException when their key is missing.
        firstName = JsonFields.optStringOrDefault(json, "PersonFirstName", " ");
        lastName = JsonFields.optStringOrDefault(json, "PersonLastName", " ");
        hasPhoto = json.getBoolean("HasPhoto");
        startDate = DateHelper.parseJsonDateTime(json.getString("StartDateTime"));
        endDate = DateHelper.parseJsonDateTime(json.getString("EndDateTime"));
        earlyOutClose = json.getBoolean("EarlyOutClose");
        jobTitle = json.getString("JobTitle");
        jobCode = json.getString("JobCode");
        JSONArray tasksArray = json.getJSONArray("Tasks");
        int count = tasksArray.length();
        // An empty Tasks array gives null rather than an empty string.
        if (count > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < count; i++) {
                if (i != 0) {
                    // The separator goes only between items, so ["Open","Close"] becomes
                    // "Open\0Close".
                    builder.append('\0');
                }
                builder.append(tasksArray.getString(i));
            }
            tasks = builder.toString();
        }
        else {
            tasks = null;
        }
    }

    /**
     * Replaces each NUL with a comma and space, so "Open\0Close" reads "Open, Close"; null stays
     * null.
     */
    public String getTaskNames() {
        return tasks == null ? null : tasks.replace("\0", ", ");
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPersonId() {
        return personId;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Booleans were stored as integers, so any nonzero value reads as true. Dates are parsed from
     * their stored text.
     */
    public RosterEntry(Cursor c, RosterColumns columns, String rosterId) {
        super(c, columns);
        this.rosterId = rosterId;
        versionId = c.getString(columns.versionIdIndex);
        personId = c.getString(columns.personIdIndex);
        firstName = c.getString(columns.firstNameIndex);
        lastName = c.getString(columns.lastNameIndex);
        hasPhoto = c.getInt(columns.hasPhotoIndex) != 0;
        startDate = DateUtils.parseNullableDate(c.getString(columns.startDateIndex));
        endDate = DateUtils.parseNullableDate(c.getString(columns.endDateIndex));
        earlyOutClose = c.getInt(columns.earlyOutCloseIndex) != 0;
        jobTitle = c.getString(columns.jobTitleIndex);
        jobCode = c.getString(columns.jobCodeIndex);
        tasks = c.getString(columns.tasksIndex);
    }
}
