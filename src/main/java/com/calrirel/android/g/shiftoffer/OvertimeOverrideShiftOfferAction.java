/*
 * Variant of ShiftOfferResponseAction that adds an overtime-limit override flag and hands it, with
 * the response ID and note, to an OvertimeOverrideShiftOfferTask. The flag is stored under
 * OverrideOvertimeLimit by buildOvertimeOverrideArguments and read back in the constructor and in
 * restoreState.
 */
package com.calrirel.android.g.shiftoffer;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.datamodel2.common.RefreshTrigger;

/**
 * Responds to a shift offer response, with an optional managerNote message and an optional overtime limit override, and then reports the
 * result
 */
public class OvertimeOverrideShiftOfferAction extends ShiftOfferResponseAction {

	private boolean overrideOvertimeLimit;

	public static Bundle buildOvertimeOverrideArguments(String shiftOfferId, String shiftOfferResponseId, String managerNote,
			boolean overrideOvertimeLimit, boolean isOvertimePunchOverride) {
		// The parent's buildArguments fills in the offer ID, the response ID and the note, so the
		// keys stay shared with the parent constructor.
		Bundle result = ShiftOfferResponseAction.buildArguments(shiftOfferId, shiftOfferResponseId, managerNote);
		result.putBoolean("OverrideOvertimeLimit", overrideOvertimeLimit);
		return result;
	}

	public OvertimeOverrideShiftOfferAction(Context context, Bundle args) {
		super(context, args);
		// getBoolean yields false when the key is absent, so arguments built by the plain
		// buildArguments mean no override.
		overrideOvertimeLimit = args.getBoolean("OverrideOvertimeLimit");
	}

	@Override
	public void restoreState(Bundle offerData) {
		super.restoreState(offerData);
		overrideOvertimeLimit = offerData.getBoolean("OverrideOvertimeLimit");
	}

	@Override
	protected BaseLoginFlow createTask(RefreshTrigger requestTrigger) {
		return new OvertimeOverrideShiftOfferTask(shiftOfferResponseId, managerNote, overrideOvertimeLimit, this);
	}

}
