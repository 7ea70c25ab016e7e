/*
 * Deletes one feed item on the server for BusinessFeedItemsLoader. A success, or a 404 treated as
 * one, also removes the entry from EditFeedItemRepository. Every path past handleOutcome deposits
 * a COMPLETE result with the final status.
 */
package com.calrirel.android.feed;

import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.http.request.RequestState;

import java.net.HttpURLConnection;

public class FeedItemUpdateTask extends BaseLoginFlow {

	private final BusinessFeedItemsRequest request;
	private final BusinessFeedItemsLoader listener;
	/**
	 * BusinessFeedItemsLoader passes its entity id first, so this field holds the feed item id
	 * used for the local delete.
	 */
	private final String businessId;

	public FeedItemUpdateTask(String businessId, String entityId, BusinessFeedItemsLoader listener) {
		request = new BusinessFeedItemsRequest(businessId, entityId);
		this.listener = listener;

		this.businessId = businessId;
	}

	@Override
	public void onAppUpdateRequired() {
		// A required app update is reported as COMPLETE rather than ERROR, and carries no status
		// codes.
		listener.depositResult(new Result(LoadState.COMPLETE,
				new RefreshResult(LoadState.COMPLETE), RefreshTrigger.FOREGROUND_ACTION));
	}

	@Override
	public LoginFlow.LoginOutcome attemptLogin(RequestState state) {
		LoginFlow.LoginOutcome result = request.run(state);
		if (handleOutcome(result)) {
			return result;
		}

		// Any other failure leaves the repository untouched and is reported as it came.
		if (request.getRequestResult() == ResponseStatus.OK) {
			// Removed on the server, so drop it locally.
			EditFeedItemRepository.getInstance().deleteEntity(businessId);
		}
		else if (request.getRequestResult() == ResponseStatus.HTTP_ERROR &&
				request.getHttpStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
			// Normalize 404 result from already being deleted by pretending the request was
			// successful.
			EditFeedItemRepository.getInstance().deleteEntity(businessId);

			// Force a refresh of the repository.
			EditFeedItemRepository.getInstance().load(LoadReason.SYSTEM,
					FeedItemUpdateTask.class.getSimpleName(), false);
			// The deposit below reads these getters, so rewriting the status to OK and 200 makes
			// it read as a plain success.
			request.setResult(ResponseStatus.OK);
			request.setHttpStatus(HttpURLConnection.HTTP_OK);
		}

		listener.depositResult(new Result(LoadState.COMPLETE, RefreshTrigger.FOREGROUND_ACTION,
				request.getRequestResult(), request.getHttpStatus(), request.getAppStatusCode()));
		return result;
	}
}
