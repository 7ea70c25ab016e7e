/*
 * Runs the feed item post for EditFeedItemLoader. A returned item is stored in
 * EditFeedItemRepository, and then a COMPLETE result with the status codes and that item is
 * deposited.
 */
package com.calrirel.android.feed;

import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.http.request.RequestState;

public class EditFeedItemTask extends BaseLoginFlow {

	private final EditFeedItemRequest request;
	private final EditFeedItemLoader listener;

	public EditFeedItemTask(String businessId, String[] selectedBusinessUnitIds, String text,
	                        String textEs, EditFeedItemLoader listener) {
		// The first argument is the loader's entity id, which is sent as BusinessId.
		request = new EditFeedItemRequest(businessId, selectedBusinessUnitIds, text, textEs);

		this.listener = listener;
	}

	@Override
	public void onAppUpdateRequired() {
		// A required app update ends the load as ERROR, with a RefreshResult in the same state.
		listener.depositResult(new EditFeedItemResult(LoadState.ERROR,
				new RefreshResult(LoadState.ERROR), RefreshTrigger.FOREGROUND_ACTION));
	}

	@Override
	public LoginFlow.LoginOutcome attemptLogin(RequestState state) {
		LoginFlow.LoginOutcome result = request.run(state);
		// When handleOutcome returns true, the method returns before touching the repository or
		// the loader.
		if (handleOutcome(result)) {
			return result;
		}

		if (request.getResult() != null) {
			// Register success immediately
			RefreshResult refreshResult = request.buildResult();
			EditFeedItemRepository.getInstance().replaceEntity(refreshResult,
					request.getResult(), LoadReason.FOREGROUND_ACTION);
		}

		// Deposited even when no item came back; getFeedItem then yields null, and the status
		// fields show what happened.
		listener.depositResult(new EditFeedItemResult(LoadState.COMPLETE,
				RefreshTrigger.FOREGROUND_ACTION, request.getRequestResult(),
				request.getHttpStatus(), request.getAppStatusCode(), request.getResult()));
		return result;
	}
}
