/*
 * Concrete ShiftOfferResponseAction whose task is ShiftOfferTask, which sends the response ID and
 * note through ShiftOfferResponseUpdateRequest. Argument and state handling come unchanged from
 * the parent.
 */
package com.calrirel.android.g.shiftoffer;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.datamodel2.common.RefreshTrigger;

public class ShiftOfferAction extends ShiftOfferResponseAction {

	public ShiftOfferAction(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	protected BaseLoginFlow createTask(RefreshTrigger trigger) {
		return new ShiftOfferTask(shiftOfferResponseId, managerNote, this);
	}
}
