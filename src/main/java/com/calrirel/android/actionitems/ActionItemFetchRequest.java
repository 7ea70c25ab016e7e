/*
 * Parsed request that turns the server JSON for one action item into an ActionItem, using the URL
 * that ApiUrls.getActionItemAcknowledgementUrl builds from the item id. ActionItemRequest runs it
 * and reads its result.
 */
package com.calrirel.android.actionitems;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.ParsedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionItemFetchRequest extends ParsedRequest<ActionItem> {

    public ActionItemFetchRequest(String itemId) {
        super(ApiUrls.getActionItemAcknowledgementUrl(itemId));
    }

    @Override
    public ActionItem parse(JSONObject jsonObject) throws JSONException {
        return new ActionItem(jsonObject);
    }
}
