/*
 * Loader action that sends one request covering several responses of a shift offer, with a manager
 * note, and receives the outcome from MultiShiftOfferResponseTask through depositResult. The
 * response IDs and the note travel in a Bundle under the keys ShiftOfferResponseIds and MgrNote.
 * buildArguments writes them, and the constructor and restoreState read them. doLoadInBackground
 * only reports an in-progress state, while the network work runs in the task.
 */
package com.calrirel.android.g.shiftoffer;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;

import java.util.ArrayList;

/**
 * Updates several responses of a shift offer, with an optional managerNote message, and then reports the result
 */
public class MultiShiftOfferResponseAction extends ShiftOfferLoaderBase {

	private ArrayList<String> shiftOfferResponseIds;
	private String managerNote;

	public static Bundle buildArguments(String shiftOfferId, ArrayList<String> shiftOfferResponseIds, String managerNote) {
		// The keys added here must match the ones read in the constructor and in restoreState.
		final Bundle result = IdLoader.createArgs(shiftOfferId);

		result.putStringArrayList("ShiftOfferResponseIds", shiftOfferResponseIds);
		result.putString("MgrNote", managerNote);

		return result;
	}

	public MultiShiftOfferResponseAction(Context context, Bundle args) {
		super(context, args);

		shiftOfferResponseIds = args.getStringArrayList("ShiftOfferResponseIds");
		managerNote = args.getString("MgrNote");
	}

	@Override
	public void restoreState(Bundle offerData) {
		super.restoreState(offerData);

		shiftOfferResponseIds = offerData.getStringArrayList("ShiftOfferResponseIds");
		managerNote = offerData.getString("MgrNote");
	}

	@Override
	public void onForegroundLoad(RefreshTrigger requestTrigger) {
		// Queues a task directly on ApiRequestQueue instead of going through createTask. Both
		// methods build the same task, so a change to its arguments must be made in both places.
		ApiRequestQueue.getInstance().submit(new MultiShiftOfferResponseTask(entityId, shiftOfferResponseIds, managerNote, this));
	}

	@Override
	protected BaseLoginFlow createTask(RefreshTrigger requestTrigger) {
		return new MultiShiftOfferResponseTask(entityId, shiftOfferResponseIds, managerNote, this);
	}

	@Override
	public ShiftOfferResult doLoadInBackground(RefreshTrigger requestTrigger, boolean force) {
		// force selects SERVER_LOAD_IN_PROGRESS, otherwise IN_PROGRESS. The result carries the
		// trigger passed in, unlike ShiftOfferResponseAction.
		LoadState state = force ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS;
		return new ShiftOfferResult(state, requestTrigger);
	}
}
