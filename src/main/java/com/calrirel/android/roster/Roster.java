/*
 * Builds a roster from API JSON, turning each element of its RosterShifts array into a RosterShift
 * tied to this roster's selector id. When the roster is saved, those shifts are written after the
 * base child rows.
 */
package com.calrirel.android.roster;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import com.calrirel.android.roster2.BusinessUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a roster with the json returned by the api
 */
public class Roster extends BusinessUnit {
    protected final List<RosterShift> shifts = new ArrayList<RosterShift>();

    public Roster(JSONObject json) throws JSONException {
        super(json);
        // getJSONArray throws JSONException when RosterShifts is absent, so a roster without that
        // key cannot be built.
        JSONArray shiftsJson = json.getJSONArray("RosterShifts");
        for (int i=0, len=shiftsJson.length(); i<len; i++) {
            JSONObject shiftJson = shiftsJson.getJSONObject(i);
            shifts.add(new RosterShift(shiftJson, getSelectorId()));
        }
    }

    @Override
    public void writeChildRows(SQLiteDatabase db) {
        super.writeChildRows(db);
        RosterShiftStore.getInstance().upsertAll(db, shifts);
    }
}
