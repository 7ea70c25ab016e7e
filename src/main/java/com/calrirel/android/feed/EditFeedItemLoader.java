/*
 * Posts a feed item through a loader. The text, textEs and selected business unit ids are read
 * from the arguments in the constructor and again in restoreState. A foreground load then submits
 * an EditFeedItemTask built from them to the shared ApiRequestQueue.
 */
package com.calrirel.android.feed;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.IdLoader;

public class EditFeedItemLoader extends IdLoader<EditFeedItemResult> {

	private String[] selectedBusinessUnitIds;
	private String text;
	private String textEs;

	public EditFeedItemLoader(Context context, Bundle params) {
		super(context, params);
		selectedBusinessUnitIds = params.getStringArray("selected_business_unit_ids");
		text = params.getString("text");
		textEs = params.getString("text_es");
	}

	/**
	 * Null unit ids and a null textEs are left out of the bundle, so the Bundle getters return
	 * null for them and EditFeedItemRequest skips those fields.
	 */
	public static Bundle createArgs(String entityId, String[] selectedBusinessUnitsIds,
	                                String text, String textEs) {
		Bundle args = IdLoader.createArgs(entityId);
		if (selectedBusinessUnitsIds != null) {
			args.putStringArray("selected_business_unit_ids", selectedBusinessUnitsIds);
		}
		args.putString("text", text);
		if (textEs != null) {
			args.putString("text_es", textEs);
		}
		return args;
	}

	@Override
	public void restoreState(Bundle args) {
		super.restoreState(args);
		selectedBusinessUnitIds = args.getStringArray("selected_business_unit_ids");
		text = args.getString("text");
		textEs = args.getString("text_es");
	}

	@Override
	public void onForegroundLoad(RefreshTrigger reason) {
		ApiRequestQueue.getInstance().submit(new EditFeedItemTask(entityId,
				selectedBusinessUnitIds, text, textEs, this));
	}

	@Override
	public EditFeedItemResult doLoadInBackground(RefreshTrigger reason, boolean serverLoad) {
		// Returns only the pending state; EditFeedItemTask deposits the real result.
		return new EditFeedItemResult(serverLoad ? LoadState.SERVER_LOAD_IN_PROGRESS :
				LoadState.IN_PROGRESS, reason);
	}
}
