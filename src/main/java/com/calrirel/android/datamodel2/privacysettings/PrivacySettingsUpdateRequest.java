/*
 * Sends the privacy settings list as one JSON array and parses the server's reply into new
 * PrivacySettings objects. The constructor stores the array as the Array field. encodeBody and
 * describeResponse both read it back from body. The handler's callback saves the parsed list into
 * the inherited result field, where the sync task reads it.
 */
package com.calrirel.android.datamodel2.privacysettings;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.response.ErrorListener;
import com.calrirel.android.http.response.JsonArrayHandler;
import com.calrirel.android.http.response.JsonObjectHandler;
import com.calrirel.android.model.status.ParsedJsonRequest;
import com.calrirel.android.logging.Log2;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySettingsUpdateRequest extends ParsedJsonRequest<List<PrivacySettings>> {

    protected PrivacySettingsUpdateRequest(List<PrivacySettings> settings) {
        super(ApiUrls.getPrivacySettingsUrl());
        JSONArray array = new JSONArray();
        try {
            for (PrivacySettings setting : settings) {
                array.put(setting.toJson());
            }
            putField("Array", array);
        } catch (JSONException e) {
            if (Log2.isErrorEnabled()) {
                Log2.logErrorWithCause(e.getMessage(), e);
            }
        }
    }

    @Override
    protected byte[] encodeBody() throws ProtocolException {
        try {
            byte[] bytes;
            try {
                // Only the array is sent, not the surrounding body object. If UTF-8 is
                // unavailable, the code falls back to the platform default charset.
                bytes = body.getJSONArray("Array").toString().getBytes( "UTF-8" );
            }
            catch ( UnsupportedEncodingException e ) {
                Log2.logVerbose("UTF-8 Not Supported!");
                bytes = body.getJSONArray("Array").toString().getBytes();
            }
            return bytes;
        }
        catch ( JSONException e ) {
            // A missing or non-array Array entry surfaces as a ProtocolException, and the send
            // fails.
            throw new ProtocolException( e.getMessage() );
        }
    }

    @Override
    public List<PrivacySettings> parse(JSONObject json) throws JSONException {
        // Each element must carry BusinessId; otherwise the PrivacySettings constructor throws and
        // parsing stops.
        JSONArray array = JsonArrayHandler.unwrapArray(json);
        List<PrivacySettings> results = new ArrayList<>( array.length() );
        for ( int i = 0; i < array.length(); i++ ) {
            results.add( new PrivacySettings( array.getJSONObject( i ) ) );
        }
        return results;
    }

    @Override
    public ErrorListener createHandler() {
        return new JsonArrayHandler<>( this, this, new JsonObjectHandler.ResultCallback<List<PrivacySettings>>() {
            @Override
            public void accept(List<PrivacySettings> result) {
                // Stores the list in the inherited result field, where PrivacySettingsSyncTask
                // reads it through getResult.
                PrivacySettingsUpdateRequest.this.result = result;
            }
        } );
    }

    @Override
    protected String describeResponse(HttpURLConnection connection) {
        try {
            // Returns the outgoing array indented by two spaces, not anything read from the
            // connection.
            return body.getJSONArray("Array").toString(2);
        }
        catch ( JSONException e ) {
            return e.getMessage();
        }
    }
}
