/*
 * Fetches the manager course list for one key through MgrCourseRequest. It then replaces the
 * stored courses for that key in the MgrCourseRepository singleton, passing the load reason. When
 * an app update is required, it cancels that repository's refresh and notifies listeners.
 */
package com.calrirel.android.coursemanagement;

import android.util.Log;

import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.login.ItemSyncTask;
import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.logging.Log2;

public class MgrCourseSync extends ItemSyncTask<MgrCourseRequest> {
	private final String courseId;
	private final LoadReason reason;

	public MgrCourseSync(String courseId, LoadReason reason) {
		super(new MgrCourseRequest(courseId));
		this.courseId = courseId;
		this.reason = reason;
	}

	@Override
	public void onAppUpdateRequired() {
		MgrCourseRepository.getInstance().cancelRefresh();
		notifyChanged();
	}

	@Override
	protected void replaceItem(final RefreshResult result) {
		// The replace runs on the background queue, and notifyChanged() is called only after it
		// finishes.
		BackgroundQueue.backgroundQueue.post(new Runnable() {
			public void run() {
				if (Log2.isLevelEnabled(Log.VERBOSE)) {
					Log2.logLong("BKGND: MgrCourseRepository replaceAllEntities");
				}
				// courseId, the same key the request URL was built from, is passed as the
				// selector, and request.getItems() holds the parsed MgrCourse objects.
				MgrCourseRepository.getInstance().replaceAllForSelector(
						courseId, result, request.getItems(), reason);
				notifyChanged();
			}
		});
	}
}
