/*
 * Runs one document list request and hands the parsed items to DocumentListLoader, which sorts and
 * stores them.
 */
package com.calrirel.android.employeedocuments;

import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.http.request.RequestState;

import java.util.Collections;

public class DocumentListSync extends BaseLoginFlow {

	private final DocumentListRequest request;
	private final DocumentListLoader listener;

	public DocumentListSync(String businessUnitId, String personId, DocumentListLoader listener) {
		request = new DocumentListRequest(businessUnitId, personId);
		this.listener = listener;
	}

	@Override
	public void onAppUpdateRequired() {
		listener.depositResult(new DocumentListResult(LoadState.COMPLETE,
				RefreshTrigger.FOREGROUND_LOAD));
	}

	@Override
	public LoginFlow.LoginOutcome attemptLogin(RequestState state) {
		// When handleOutcome returns true, nothing is deposited and the outcome is returned as is.
		LoginFlow.LoginOutcome result = request.run(state);
		if (handleOutcome(result)) {
			return result;
		}

		if (listener != null) {
			// A null item list becomes an empty list, so the loader's sort in depositResult is
			// given a list rather than null.
			DocumentListResult listResult = new DocumentListResult(request.buildResult(),
					RefreshTrigger.FOREGROUND_LOAD,
					request.getItems() != null ? request.getItems() : Collections.<DocumentItem>emptyList());
			listener.depositResult(listResult);
		}

		return result;
	}
}
