/*
 * Fetches the documents list for a business unit and person and turns each JSON object of the
 * response into a DocumentItem; a malformed object raises JSONException.
 */
package com.calrirel.android.employeedocuments;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ListRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentListRequest extends ListRequest<DocumentItem> {

	public DocumentListRequest(String businessUnitId, String personId) {
		super(ApiUrls.getEmployeeDocumentsUrl(businessUnitId, personId));
	}

	@Override
	public DocumentItem parseItem(JSONObject obj) throws JSONException {
		return new DocumentItem(obj);
	}
}
