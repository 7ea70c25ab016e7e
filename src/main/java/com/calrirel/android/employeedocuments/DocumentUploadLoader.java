/*
 * Uploads employee document files for a person in a business unit. The arguments are read in the
 * constructor and again in restoreState, from the same keys. A foreground load builds a
 * DocumentUploadRequest from them, together with the files EmployeeDocumentStorage lists at that
 * moment, and submits it to the shared ApiRequestQueue; the request then deposits its result back
 * here.
 */
package com.calrirel.android.employeedocuments;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.ResultLoader;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.logging.EmployeeDocumentStorage;

public class DocumentUploadLoader extends ResultLoader<Result> {

	private String businessUnitId;

	private String personId;

	private EmployeeDocumentType resourceType;

	private String fileName;

	public DocumentUploadLoader(Context context, Bundle params) {
		super(context, params);
		businessUnitId = params.getString("business_unit_id");
		personId = params.getString("person_id");
		resourceType = EmployeeDocumentType.values()[params.getInt("resource_type")];
		fileName = params.getString("file_nName");
	}

	public static Bundle createArgs(String businessUnitId, String personId,
	                                EmployeeDocumentType resourceType, String fileName) {
		Bundle args = new Bundle();
		args.putString("business_unit_id", businessUnitId);
		args.putString("person_id", personId);
		// The type travels as its ordinal and is turned back with values()[ordinal], so reordering
		// EmployeeDocumentType changes what a saved bundle means.
		args.putInt("resource_type", resourceType.ordinal());
		args.putString("file_nName", fileName);
		return args;
	}

	@Override
	public void restoreState(Bundle args) {
		super.restoreState(args);
		businessUnitId = args.getString("business_unit_id");
		personId = args.getString("person_id");
		resourceType = EmployeeDocumentType.values()[args.getInt("resource_type")];
		fileName = args.getString("file_nName");
	}

	@Override
	public Result doLoadInBackground(RefreshTrigger reason, boolean serverLoad) {
		// The trigger is always FOREGROUND_LOAD, whatever reason was passed in.
		return new Result(serverLoad ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS,
				RefreshTrigger.FOREGROUND_LOAD);
	}

	@Override
	public void onForegroundLoad(RefreshTrigger reason) {
		// DocumentUploadRequest throws IllegalArgumentException when the listing is null or empty,
		// so nothing is submitted in that case.
		ApiRequestQueue.getInstance().submit(new DocumentUploadRequest(businessUnitId, personId,
				resourceType, fileName, EmployeeDocumentStorage.listDocuments(), this));
	}
}
