/*
 * Builds one employee document entry from a server JSON object; a missing key makes the org.json
 * getters throw JSONException.
 */
package com.calrirel.android.employeedocuments;

import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.DateHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentItem extends Entity {

	public final String documentName;
	public final EmployeeDocumentType documentType;
	public final Date uploadedDate;

	public DocumentItem(JSONObject obj) throws JSONException {
		super(obj);
		documentName = obj.getString("DocumentName");
		// The index must be 0 to 7 because there are eight constants; any other value throws
		// ArrayIndexOutOfBoundsException, not JSONException.
		documentType = EmployeeDocumentType.values()[obj.getInt("DocumentType")];
		uploadedDate = DateHelper.parseJsonDateTime(obj.getString("UploadedDateTime"));
	}
}
