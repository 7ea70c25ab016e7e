/*
 * Base POST request for requisition changes whose JSON response is parsed into RequisitionDetails.
 * createHandler pairs a shared static parser with a callback that stores the parsed object in
 * requisition. The field stays null until a response has been parsed, and RequisitionSyncTask
 * reads it afterwards to decide whether to update the cache.
 */
package com.calrirel.android.recruiter.requisitions;

import com.calrirel.android.http.request.PostRequest;
import com.calrirel.android.http.response.ErrorListener;
import com.calrirel.android.http.response.JsonObjectHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequisitionSyncAction extends PostRequest {
    private static final JsonObjectHandler.JsonParser<RequisitionDetails>
            parser = new JsonObjectHandler.JsonParser<RequisitionDetails>() {
        @Override
        public RequisitionDetails parse(JSONObject json) throws JSONException {
            return new RequisitionDetails(json);
        }
    };

    public RequisitionDetails requisition;

    public RequisitionSyncAction(String url) {
        super(url);
    }

    @Override
    public ErrorListener createHandler() {
        return new JsonObjectHandler<>(this, parser,
                new JsonObjectHandler.ResultCallback<RequisitionDetails>() {
                    @Override
                    public void accept(RequisitionDetails result) {
                        requisition = result;
                    }
                });
    }

}
