/*
 * Login flow that sends one ShiftOfferResponseRequest carrying the response ID, the optional note
 * and the override flag, and then stores what the reply returns. After handleOutcome lets the
 * outcome through, the parsed ShiftOfferResponseResult, when present, provides a roster for
 * ManagerRosterRepository and a shift offer for ShiftOfferRepository. Both are stored with the
 * same RefreshResult. The owning action then receives a COMPLETE Result carrying that
 * RefreshResult.
 */
package com.calrirel.android.g.shiftoffer;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.roster.ManagerRosterRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

/**
 * A Login Flow that responds to a shift offer response and stores the returned shift offer and roster
 */
public class OvertimeOverrideShiftOfferTask extends BaseLoginFlow {

	private final ShiftOfferResponseRequest request;

	private final OvertimeOverrideShiftOfferAction action;

	public OvertimeOverrideShiftOfferTask(
			final String shiftOfferResponseId,
			final String managerNote,
			final boolean overrideOvertimeLimit,
			final OvertimeOverrideShiftOfferAction action) {

		// The request adds OverrideOvertimeLimit to its body only when the flag is true, and adds
		// Notes only when the note is not null.
		this.request = new ShiftOfferResponseRequest(shiftOfferResponseId, managerNote, overrideOvertimeLimit);
		this.action = action;	
	}

	/**
	 * The approval was not sent, so the action gets an ERROR result rather than a success.
	 */
	@Override
	public void onAppUpdateRequired() {
		action.depositResult(new Result(LoadState.ERROR, RefreshTrigger.FOREGROUND_ACTION));		
	}

	@Override
	public LoginFlow.LoginOutcome attemptLogin(RequestState pendingRequests) {
		LoginFlow.LoginOutcome result = request.run(pendingRequests);

		if (handleOutcome(result)) {
			return result;
		}

		// getResult is checked for null before any repository write. buildResult is called
		// regardless, so the action receives a RefreshResult on every path past handleOutcome.
		final ShiftOfferResponseResult shiftOfferResponseResult = request.getResult();
		final RefreshResult refreshResult = request.buildResult();

		if (shiftOfferResponseResult != null) {
			if (shiftOfferResponseResult.roster != null) {
				ManagerRosterRepository.getInstance().replaceEntity(refreshResult, shiftOfferResponseResult.roster, LoadReason.FOREGROUND_ACTION);
			}
			if (shiftOfferResponseResult.shiftOffer != null) {
				ShiftOfferRepository.getInstance().replaceEntity(refreshResult, shiftOfferResponseResult.shiftOffer, LoadReason.FOREGROUND_ACTION);
			}
		}

		// Deposited as COMPLETE on every path that reaches this line, including when no result was
		// parsed.
		final Result loaderResult = new Result(LoadState.COMPLETE, refreshResult, RefreshTrigger.FOREGROUND_ACTION);
		action.depositResult(loaderResult);
		return result;
	}
}
