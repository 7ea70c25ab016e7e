/*
 * Extends a shift offer with its list of responses, loaded either from the JSON Responses array or
 * from the local response table, and writes them as child rows when the offer is saved. Equality
 * requires the same pending count and the same responses, matched by selector id in any order. The
 * detail loader relies on this equality to decide whether a stored offer changed.
 */
package com.calrirel.android.g.shiftoffer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.model.status.ShiftOfferResponseStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftOfferWithResponses extends ShiftOffer {

    final List<ShiftOfferResponse> responses;

    public ShiftOfferWithResponses(JSONObject json) throws JSONException {
        super(json);

        responses = new ArrayList<ShiftOfferResponse>();
        // getJSONArray throws when Responses is absent, so the array must be present for this
        // type, even if it is empty.
        JSONArray responseList = json.getJSONArray("Responses");
        int count = responseList.length();
        int responseCount = 0;
        for (int i = 0; i < count; i++) {
            // Each response is tied to this offer's selector id, which is available because
            // super(json) has already run.
            ShiftOfferResponse response = new ShiftOfferResponse(responseList.getJSONObject(i), getSelectorId(), true);
            responses.add(response);
            // Only responses pending approval are counted; with three responses of which two are
            // pending, responseCount becomes 2.
            if (response.getStatus() == ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_PENDING_APPROVAL) {
                responseCount++;
            }
        }

        this.responseCount = responseCount;
    }

    @Override
    public void writeChildRows(SQLiteDatabase db) {
        // The parent's child rows are written first, then every response is upserted through the
        // same database handle.
        super.writeChildRows(db);
        ShiftOfferResponseTable.getInstance().upsertAll(db, responses);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ShiftOfferWithResponses))
            return false;
        ShiftOfferWithResponses other = (ShiftOfferWithResponses) o;
        if (super.equals(other)
                && responseCount == other.responseCount
                && responses.size() == other.responses.size()) {
            // The other side is indexed by selector id so the check ignores list order. With equal
            // sizes, each local response must equal the entry with its id; an id missing on the
            // other side yields null and fails the match.
            HashMap<String, ShiftOfferResponse> map = new HashMap<String, ShiftOfferResponse>();
            for (ShiftOfferResponse response : other.responses) {
                map.put(response.getSelectorId(), response);
            }

            for (ShiftOfferResponse response : responses) {
                if (!response.equals(map.get(response.getSelectorId()))) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        for (ShiftOfferResponse response : responses) {
            hash = hash * 31 + response.hashCode();
        }
        return hash;
    }

    public ShiftOfferWithResponses(SQLiteDatabase db, Cursor cursor, ShiftOfferColumnIndexes indexes) {
        super(cursor, indexes);
        ShiftOfferResponseLoader loader = new ShiftOfferResponseLoader();
        // Responses come from the response loader, keyed by this offer's selector id.
        responses = loader.findBySelection(getSelectorId());
    }
}
