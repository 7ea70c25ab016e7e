/*
 * Requests the completed-course list for one course id and usn. On the background queue it then
 * replaces the stored completed courses for that course id in MgrCompletedCourseRepository2 with
 * the parsed items, passing the load reason. Listeners are notified only after the replace has
 * run.
 */
package com.calrirel.android.coursemanagement;

import android.util.Log;

import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.login.ItemSyncTask;
import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.logging.Log2;

public class MgrCompletedCourseRepository extends
		ItemSyncTask<MgrCompletedCourseRequest> {
	private final String courseId;
	private final LoadReason reason;

	public MgrCompletedCourseRepository(String courseId, String usn,
			LoadReason reason) {
		super(new MgrCompletedCourseRequest(courseId, usn));
		this.courseId = courseId;
		this.reason = reason;
	}

	@Override
	public void onAppUpdateRequired() {
		// Cancelling stops the MgrCourseRepository refresh and still notifies this task.
		MgrCourseRepository.getInstance().cancelRefresh();
		notifyChanged();
	}

	@Override
	protected void replaceItem(final RefreshResult result) {
		BackgroundQueue.backgroundQueue.post(new Runnable() {
			public void run() {
				if (Log2.isLevelEnabled(Log.VERBOSE)) {
					Log2.logLong("BKGND: MgrCompletedCourseRepository replaceAllEntities");
				}
				// courseId, the same id the request URL was built from, is passed as the selector;
				// request.getItems() holds the parsed MgrCompletedCourse objects.
				MgrCompletedCourseRepository2.getInstance()
						.replaceAllForSelector(courseId, result, request.getItems(),
								reason);
				notifyChanged();
			}
		});
	}
}
