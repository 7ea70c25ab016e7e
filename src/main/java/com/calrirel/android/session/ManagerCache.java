/*
 * Supplies the data sources that a manager refresh loads for the selected Business2. On first use
 * it fills the inherited resources list with nine repository and manager instances from
 * getInstance. ResourceCache then loads them in list order.
 */
package com.calrirel.android.session;

import com.calrirel.android.actionitems.ActionItemRepository;
import com.calrirel.android.business.Business2;
import com.calrirel.android.coursemanagement.MgrCourseRepository;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.feed.EditFeedItemRepository;
import com.calrirel.android.i9.I9StatusManager;
import com.calrirel.android.roster.ManagerRosterRepository;
import com.calrirel.android.g.shiftoffer.ShiftOfferRepository;
import com.calrirel.android.shiftoffer.TimeOffRequestRepository;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationRepository;

public class ManagerCache extends ResourceCache<Business2> {

	@Override
	public void prepareResources() {
		synchronized (resources) {
			// The isEmpty check fills the list only once. After clearResources empties it, the
			// next prepareResources call refills it. Holding the resources monitor keeps a
			// concurrent refresh from copying a half-filled list.
			if (resources.isEmpty()) {
				resources.add(EmployeeRepository.getInstance());
				resources.add(ManagerRosterRepository.getInstance());
				resources.add(ShiftOfferRepository.getInstance());
				resources.add(TimeOffRequestRepository.getInstance());
				resources.add(MgrCourseRepository.getInstance());
				resources.add(EditFeedItemRepository.getInstance());
				resources.add(ManagerJobApplicationRepository.getInstance());
				resources.add(I9StatusManager.getInstance());
				resources.add(ActionItemRepository.getInstance());
			}
		}
	}
}
