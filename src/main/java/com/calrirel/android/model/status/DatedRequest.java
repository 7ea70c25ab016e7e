package com.calrirel.android.model.status;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.notifications.SyncPayload;

public class DatedRequest extends ItemRequest<SyncPayload> {
	private final boolean archived;
	private final boolean ascending;
	
	public DatedRequest(long userId, boolean archived, Date date, boolean ascending) {
		// archived and ascending shape the URL and are kept so callers can read them back.
		super(ApiUrls.getActivityUrl(userId, archived, date, ascending));
		this.archived = archived;
		this.ascending = ascending;
	}
	

	@Override
	public boolean isArchived() {
		return archived;
	}

	@Override
	public boolean isAscending() {
		return ascending;
	}

	@Override
	protected SyncPayload parseResult(JSONObject jo) throws JSONException {
		// Parsing uses the current user from MeRepository at parse time, not the userId that built
		// the URL.
		String userId = MeRepository.getInstance().getCurrent().getSelectorId();
		return new SyncPayload(jo, userId);
	}

}
