package com.calrirel.android.g.shiftoffer;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.roster.ManagerRosterRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.notifications.ShiftOfferStatus;

/**
 * A Login Flow that updates a shift offer response with an optional note message and stores the returned shift offer
 */
public class ShiftOfferTask extends BaseLoginFlow {

	private final ShiftOfferResponseUpdateRequest request;

	private final ShiftOfferAction action;

	public ShiftOfferTask(
			final String shiftOfferResponseId,
			final String managerNote,
			final ShiftOfferAction action) {
		this.request = new ShiftOfferResponseUpdateRequest(shiftOfferResponseId, managerNote);
		this.action = action;
	}

	@Override
	public void onAppUpdateRequired() {
		// The denial was not sent, so the action gets an ERROR result rather than a success.
		action.depositResult(new Result(LoadState.ERROR, RefreshTrigger.FOREGROUND_ACTION));
	}

	@Override
	public LoginFlow.LoginOutcome attemptLogin(RequestState pendingRequests) {
		LoginFlow.LoginOutcome result = request.run(pendingRequests);

		// When handleOutcome takes the outcome, nothing is stored or deposited here.
		if (handleOutcome(result)) {
			return result;
		}

		if (request.getResult() != null) {
			ShiftOfferRepository.getInstance().replaceEntity(request.buildResult(), request.getResult(), LoadReason.FOREGROUND_ACTION);

			// This response carries no roster, so an approved offer only marks the roster dirty
			// for its response date.
			if (request.getResult().getStatus()==ShiftOfferStatus.APPROVED) {
				ManagerRosterRepository.getInstance().setDirty(request.getResult().getShiftStart());
			}
		}

		// Deposited even when no result was parsed, with the refresh result built from the
		// request.
		action.depositResult(new Result(LoadState.COMPLETE, request.buildResult(), RefreshTrigger.FOREGROUND_ACTION));

		return result;
	}
}
