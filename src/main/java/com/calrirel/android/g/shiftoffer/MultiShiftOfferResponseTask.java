/*
 * Login flow that runs one MultiShiftOfferResponseRequest and reports back to the
 * MultiShiftOfferResponseAction that created it. After handleOutcome lets the outcome through, an
 * OK reply replaces the cached shift offer in ShiftOfferRepository. When the returned offer is
 * APPROVED, the manager roster is also marked dirty for the shift start. The action then receives
 * a COMPLETE ShiftOfferResult together with the request's buildResult.
 */
package com.calrirel.android.g.shiftoffer;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.roster.ManagerRosterRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.notifications.ShiftOfferStatus;

import java.util.List;

/**
 * A Login Flow that updates several responses of a shift offer with a note message and stores the returned shift offer
 */
public class MultiShiftOfferResponseTask extends BaseLoginFlow {

	private final MultiShiftOfferResponseRequest request;
	private final MultiShiftOfferResponseAction action;

	public MultiShiftOfferResponseTask(
			final String shiftOfferId,
			final List<String> shiftOfferResponseIds,
			final String managerNote,
			final MultiShiftOfferResponseAction action) {

		// The request, and with it the JSON body, is built once here from the constructor
		// arguments.
		this.request = new MultiShiftOfferResponseRequest(shiftOfferId, shiftOfferResponseIds, managerNote);
		this.action = action;
	}

	@Override
	public void onAppUpdateRequired() {
		// Nothing was denied, so the loader gets an ERROR result (HTTP_ERROR/400) with FOREGROUND_ACTION.
		action.depositResult(new ShiftOfferResult(LoadState.ERROR, RefreshTrigger.FOREGROUND_ACTION));
	}

	@Override
	public LoginFlow.LoginOutcome attemptLogin(RequestState pendingRequests) {
		LoginFlow.LoginOutcome result = request.run(pendingRequests);

		// Outcomes claimed by handleOutcome return before any result is deposited, so the action
		// receives nothing from this call.
		if (handleOutcome(result)) {
			return result;
		}

		if (request.getRequestResult() == ResponseStatus.OK) {
			final ShiftOfferWithResponses shiftOffer = request.getResult();
			ShiftOfferRepository.getInstance().replaceEntity(request.buildResult(), shiftOffer, LoadReason.FOREGROUND_ACTION);

			// Only an APPROVED offer marks the roster dirty, and the offer's shift start is passed
			// to setDirty.
			if (request.getResult().getStatus()==ShiftOfferStatus.APPROVED) {
				ManagerRosterRepository.getInstance().setDirty(request.getResult().getShiftStart());
			}
		}

		// COMPLETE is deposited for every status that reaches this line, not only OK, together
		// with the RefreshResult built by the request.
		action.depositResult(new ShiftOfferResult(LoadState.COMPLETE, RefreshTrigger.FOREGROUND_ACTION, request.buildResult()));

		return result;
	}
}
