/*
 * Loads the document list for one person in one business unit. A foreground load submits a
 * DocumentListSync to the shared ApiRequestQueue, while the background step only returns a pending
 * result. The sync later hands the server list back through depositResult, which sorts it before
 * the base class stores it.
 */
package com.calrirel.android.employeedocuments;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.LoadState;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Comparator;

public class DocumentListLoader extends IdLoader<DocumentListResult> {

	private final String businessUnitId;

	public DocumentListLoader(Context context, Bundle params) {
		super(context, params);
		businessUnitId = params.getString("business_unit_id");
	}

	/**
	 * The person id becomes the IdLoader entity id, which onForegroundLoad later sends to
	 * DocumentListSync as the person id.
	 */
	public static Bundle createArgs(String businessUnitId, String personId) {
		Bundle args = IdLoader.createArgs(personId);
		args.putString("business_unit_id", businessUnitId);
		return args;
	}

	@Override
	public void onForegroundLoad(RefreshTrigger reason) {
		ApiRequestQueue.getInstance().submit(new DocumentListSync(businessUnitId, entityId, this));
	}

	@Override
	public DocumentListResult doLoadInBackground(RefreshTrigger reason, boolean serverLoad) {
		// A fake request reports IN_PROGRESS even for a server load. The pending result carries
		// OK, 200 and update status 0.
		return new DocumentListResult(serverLoad && !doFakeRequest ?
				LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS, reason, ResponseStatus.OK, HttpURLConnection.HTTP_OK, 0);
	}

	@Override
	public void depositResult(DocumentListResult result) {
		// Sorts result.items in place before the base class stores it, so every list deposited
		// here comes ordered.
		Collections.sort(result.items, new DocumentComparator());
		super.depositResult(result);
	}

	/**
	 * Regular documents come before OTHER ones, and within each group newer uploads come first, so
	 * an old regular document still sorts ahead of a new OTHER one.
	 */
	private static class DocumentComparator implements Comparator<DocumentItem> {

		@Override
		public int compare(DocumentItem doc1, DocumentItem doc2) {

			boolean doc1IsOther = doc1.documentType == EmployeeDocumentType.OTHER;
			boolean doc2IsOther = doc2.documentType == EmployeeDocumentType.OTHER;

			if (doc1IsOther == doc2IsOther) {
				// Both documents are the same regular or other
				return -doc1.uploadedDate.compareTo(doc2.uploadedDate);
			}
			else if (doc1IsOther) {
				return 1;
			}
			else {
				return -1;
			}
		}
	}
}
