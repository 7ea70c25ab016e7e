/*
 * Gives recruiter sessions a single data source, the requisition repository, added only while the
 * list is empty.
 */
package com.calrirel.android.session;

import com.calrirel.android.business.Business;
import com.calrirel.android.recruiter.requisitions.RequisitionRepository;

public class RecruiterCache extends ResourceCache<Business> {

	@Override
	public void prepareResources() {
		synchronized (resources) {
			if (resources.isEmpty()) {
				resources.add(RequisitionRepository.getInstance());
			}
		}
	}
}
