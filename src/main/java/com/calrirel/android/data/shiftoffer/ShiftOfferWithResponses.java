/*
 * An offer parsed from a server reply together with its responses, with isOffered and myStatus
 * worked out for the current person; writing it also stores the responses.
 */
package com.calrirel.android.data.shiftoffer;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.model.status.ShiftOfferResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftOfferWithResponses extends ShiftOffer {
    /**
     * Filled once in the constructor, and writeChildRows stores exactly these.
     */
    final List<ShiftOfferResponse> responses;

    public ShiftOfferWithResponses(JSONObject json, String currentPersonId) throws JSONException {
        super(json);
        // isOffered is true when the offer's person is the current person.
        isOffered = personId.equals(currentPersonId);
        myStatus = ShiftOfferResponseStatus.NO_STATUS;
        responses = new ArrayList<ShiftOfferResponse>();
        // A missing "Responses" array throws JSONException.
        JSONArray responseJson = json.getJSONArray("Responses");
        int count = responseJson.length();
        for (int i = 0; i < count; i++) {
            ShiftOfferResponse response = new ShiftOfferResponse(responseJson.getJSONObject(i), this);
            // If the current person is not the offerer, myStatus takes the status of their
            // response; with two of their responses the later one wins, and with none it stays
            // NO_STATUS. The offerer always keeps NO_STATUS.
            if (!isOffered && response.personId.equals(currentPersonId))
                myStatus = response.status;
            responses.add(response);

        }
    }

    @Override
    public void writeChildRows(SQLiteDatabase db) {
        super.writeChildRows(db);
        // Responses are upserted after super.writeChildRows, on the same database.
        ShiftOfferResponseDao.getInstance().upsertAll(db, responses);
    }
}
