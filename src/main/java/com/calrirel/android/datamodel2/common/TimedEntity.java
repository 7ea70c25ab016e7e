package com.calrirel.android.datamodel2.common;

import android.database.Cursor;

import com.calrirel.android.appstate.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity with a last update time and a sync status
 *
 */
public class TimedEntity extends Entity{
	// last time the entity was updated
	public Date timestamp = null;

	/**
	 * Starts as the shared DEFAULT: INITIAL phase, OK status, HTTP 200, no retries.
	 */
	public SyncStatus status = SyncStatus.DEFAULT;

	protected TimedEntity(JSONObject parser) throws JSONException {
		super(parser);
	}

	public TimedEntity(String id) {
		super(id);
	}

	protected TimedEntity(Cursor source, ColumnMap cols) {
		super(source, cols);
		// Both values come from the cursor's current row. The indices are resolved once, in
		// ColumnMap.
		this.timestamp = DateUtils.getDateTime(source, cols.lastUpdateIndex);
		status = new SyncStatus(source, cols.statusColumns);
	}

}
