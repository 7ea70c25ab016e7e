/*
 * Typed list result for employee documents that only forwards to the ListResult constructors.
 * DocumentListSync uses the state-only form when an app update is required and the list form for
 * parsed items; DocumentListLoader uses the status form for its pending result.
 */
package com.calrirel.android.employeedocuments;

import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;

import java.util.List;

public class DocumentListResult extends ListResult<DocumentItem> {

	public DocumentListResult(LoadState state, RefreshTrigger triggeredBy) {
		super(state, triggeredBy);
	}

	public DocumentListResult(LoadState state, RefreshTrigger triggeredBy, ResponseStatus
			completionReason, int httpStatus, int updateStatus) {
		super(state, triggeredBy, completionReason, httpStatus, updateStatus);
	}

	public DocumentListResult(RefreshResult refreshResult, RefreshTrigger triggeredBy, List<DocumentItem> items) {
		super(refreshResult, triggeredBy, items);
	}
}
