/*
 * Holds one business unit's flags, availability slots and job openings, built either from a server
 * JSON object or from a cached row plus its child tables. Both constructors leave availabilities
 * sorted by time order, and job openings come out ordered by title without regard to case.
 * writeChildRows stores both child lists under the unit's id.
 */
package com.calrirel.android.datamodel2.businessunitdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.TimedEntity;
import com.calrirel.android.datamodel2.managerjobapplications.TimeSlotTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessUnitData extends TimedEntity
{
    public final boolean hasAssessments;
     public final boolean hasTaxCredits;
    /**
     * Records whether availabilities were asked for, so an empty availabilities list can be told
     * apart from one that was never fetched.
     */
    public final boolean retrievedAvailabilities;

    public final List<BusinessAvailability> availabilities;
    public final List<BusinessUnitJob> jobOpenings;

    public BusinessUnitData(final JSONObject json, final boolean needAvailabilities)
        throws JSONException
    {
        super(json.getString("BusinessUnitId"));
        hasAssessments = json.getBoolean("BusinessHasAssessments");
        hasTaxCredits = json.getBoolean("BusinessHasTaxCredits");
        retrievedAvailabilities = needAvailabilities;
        availabilities = new ArrayList<>();
        // Availabilities is read only when requested, while JobOpenings is always read; org.json
        // throws JSONException if a needed array is missing.
        if(retrievedAvailabilities)
        {
            final JSONArray availablitiesJson = json.getJSONArray("Availabilities");
            for (int i = 0, count = availablitiesJson.length(); i < count; ++i)
                availabilities.add(new BusinessAvailability(availablitiesJson.getJSONObject(i), entityId));
            Collections.sort(availabilities, BusinessAvailability.timeOrder);
        }
        jobOpenings = new ArrayList<>();
        final JSONArray jobOpeningsJson = json.getJSONArray("JobOpenings");
        for (int i = 0, count = jobOpeningsJson.length(); i < count; ++i)
            jobOpenings.add(new BusinessUnitJob(jobOpeningsJson.getJSONObject(i), entityId));
        Collections.sort(jobOpenings, BusinessUnitJob.BY_TITLE_IGNORE_CASE);
    }

    public BusinessUnitData(final SQLiteDatabase db, final Cursor cursor, final BusinessUnitDataCursor columns)
    {
        super(cursor, columns);
        hasAssessments = cursor.getInt(columns.hasAssessmentsIndex) != 0;
        hasTaxCredits = cursor.getInt(columns.hasTaxCreditsIndex) != 0;
        retrievedAvailabilities = cursor.getInt(columns.retrievedAvailabilitiesIndex) != 0;
        // When availabilities were never fetched, no query runs and the list is left empty.
        if(retrievedAvailabilities)
            availabilities = BusinessAvailabilityDao.INSTANCE.queryAvailabilities(db, TimeSlotTable.nameColumn.name + " COLLATE NOCASE ASC", entityId);
        else
            availabilities = new ArrayList<>();
        jobOpenings = BusinessUnitJobDao.INSTANCE.queryJobs(db, BusinessUnitJobTable.JOB_TITLE.name + " COLLATE NOCASE ASC", entityId);
        // The query's name order is replaced here by timeOrder, so both constructors give the same
        // slot order.
        Collections.sort(availabilities, BusinessAvailability.timeOrder);
    }

    @Override
    public void writeChildRows(final SQLiteDatabase db)
    {
        super.writeChildRows(db);
        BusinessAvailabilityDao.INSTANCE.upsertAll(db, availabilities);
        BusinessUnitJobDao.INSTANCE.upsertAll(db, jobOpenings);
    }
}
