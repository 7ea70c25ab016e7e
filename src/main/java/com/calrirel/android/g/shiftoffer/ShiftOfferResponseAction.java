/*
 * Base loader for actions on a single shift offer response. It carries the response ID and manager
 * note in its Bundle under ShiftOfferResponseId and MgrNote, restores them in restoreState, and
 * leaves createTask to subclasses. doLoadInBackground reports only an in-progress Result, and the
 * subclass's task later deposits the final one.
 */
package com.calrirel.android.g.shiftoffer;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public abstract class ShiftOfferResponseAction extends ShiftOfferLoaderBase {

	protected String shiftOfferResponseId;
	protected String managerNote;

	public static Bundle buildArguments(String shiftOfferId, String shiftOfferResponseId, String managerNote) {
		final Bundle result = IdLoader.createArgs(shiftOfferId);

		result.putString("ShiftOfferResponseId", shiftOfferResponseId);
		result.putString("MgrNote", managerNote);

		return result;
	}

	public ShiftOfferResponseAction(Context context, Bundle args) {
		super(context, args);

		shiftOfferResponseId = args.getString("ShiftOfferResponseId");
		managerNote = args.getString("MgrNote");
	}

	@Override
	public void restoreState(Bundle offerData) {
		super.restoreState(offerData);

		shiftOfferResponseId = offerData.getString("ShiftOfferResponseId");
		managerNote = offerData.getString("MgrNote");
	}

	@Override
	public Result doLoadInBackground(RefreshTrigger requestTrigger, boolean force) {
		LoadState state = force ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS;
		// The trigger passed in is ignored, and FOREGROUND_ACTION is always reported, whichever
		// in-progress state force selects.
		return new Result(state, RefreshTrigger.FOREGROUND_ACTION);
	}
}
