/*
 * Roster parsed from server JSON together with its "RosterShifts" array. Each shift is flagged as
 * mine when its person id equals the personId argument, and the shifts are written to
 * RosterShiftTable after the base class writes its child rows.
 */
package com.calrirel.android.roster3;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.roster2.BusinessUnit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Roster data returned by the server, together with its shifts.
 */
public class Roster extends BusinessUnit {

    /**
     * Filled only in the constructor and written to RosterShiftTable by writeChildRows.
     */
    protected final List<RosterShift> shifts = new ArrayList<>();

    public Roster(JSONObject json, String personId) throws JSONException {
        super(json);
        JSONArray array = json.getJSONArray("RosterShifts");
        final int N = array.length();
        for (int i = 0; i < N; ++i) {
            JSONObject jo = array.getJSONObject(i);
            RosterShift s = new RosterShift(jo, this);
            // With a null personId argument, equals returns false and no shift is marked as mine.
            s.isMine = s.getPersonId().equals(personId);
            shifts.add(s);
        }
    }


    @Override
    public void writeChildRows(SQLiteDatabase db) {
        super.writeChildRows(db);
        // The shifts are upserted only after the base class has written its rows.
        RosterShiftTable.getInstance().upsertAll(db, shifts);
    }
}
