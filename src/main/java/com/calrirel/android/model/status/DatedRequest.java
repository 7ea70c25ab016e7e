package com.calrirel.android.model.status;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.notifications.SyncPayload;

public class DatedRequest extends ItemRequest<SyncPayload> {
	private final boolean retrieveAllRosters;
	private final boolean retrieveCourseList;
	
	public DatedRequest(long anchor, boolean retrieveAllRosters, Date date, boolean retrieveCourseList) {
		// retrieveAllRosters and retrieveCourseList shape the URL and are kept so callers can read them back.
		super(ApiUrls.getActivityUrl(anchor, retrieveAllRosters, date, retrieveCourseList));
		this.retrieveAllRosters = retrieveAllRosters;
		this.retrieveCourseList = retrieveCourseList;
	}
	

	@Override
	public boolean includesAllRosters() {
		return retrieveAllRosters;
	}

	@Override
	public boolean includesCourseList() {
		return retrieveCourseList;
	}

	@Override
	protected SyncPayload parseResult(JSONObject jo) throws JSONException {
		// Parsing uses the current user from MeRepository at parse time; the URL carries no user
		// id.
		String userId = MeRepository.getInstance().getCurrent().getSelectorId();
		return new SyncPayload(jo, userId);
	}

}
