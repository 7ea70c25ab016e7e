/*
 * Loader that sends one status response for an offer. createArgs packs the id, status and notes
 * into a Bundle, and both the constructor and restoreState unpack them. onForegroundLoad queues a
 * SubmitShiftOfferTask that later reports back through this loader; until then doLoadInBackground
 * reports only an in-progress state.
 */
package com.calrirel.android.shiftoffer;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.datamodel2.common.Result;

public class ShiftOfferActionRepository extends IdLoader<Result> {
	private RequestStatus status;
	private String notes;

	public ShiftOfferActionRepository(Context context, Bundle args) {
		super(context, args);
		// The status travels as its enum ordinal, as createArgs writes it; a bundle without the
		// key gives 0, which is the first constant.
		status = RequestStatus.values()[args.getInt("Status")];
		notes = args.getString("Notes");
	}

	public static Bundle createArgs(String id, RequestStatus status, String notes) {
		Bundle args = IdLoader.createArgs(id);
		args.putInt("Status", status.ordinal());
		args.putString("Notes", notes);
		return args;
	}

	@Override
	public void restoreState(Bundle args) {
		super.restoreState(args);
		// Must read the same keys and encoding as the constructor, or a restored loader would
		// submit a different status.
		status = RequestStatus.values()[args.getInt("Status")];
		notes = args.getString("Notes");
	}

	@Override
	public Result doLoadInBackground(RefreshTrigger trigger, boolean serverInProgress) {
		// For example, when serverInProgress is true the result is SERVER_LOAD_IN_PROGRESS with
		// the given trigger.
		return new Result(serverInProgress ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS, trigger);
	}

	@Override
	public void onForegroundLoad(RefreshTrigger trigger) {
		// Passes this loader as the callback, so the task's depositResult calls reach it.
		ApiRequestQueue.getInstance().submit(new SubmitShiftOfferTask(entityId, status, notes, this));
	}
}
