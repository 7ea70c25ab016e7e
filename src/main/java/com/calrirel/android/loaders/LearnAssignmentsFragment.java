/*
 * Lists the manager's course assignments through ManagerCourseAssignmentLoader. It uses the
 * manager's job id, the by-assignment sort order from preferences, and a direction picked by that
 * order. Preferences are read each time parameters are built, so changed settings apply on the
 * next load.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.coursemanagement.CourseAssignmentList2;
import com.calrirel.android.coursemanagement.CourseAssignmentRow2;
import com.calrirel.android.coursemanagement.ManagerCourseAssignmentLoader;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;

public class LearnAssignmentsFragment extends
		ResultListFragment<ManagerCourseAssignmentLoader, CourseAssignmentList2, CourseAssignmentRow2> {

	public LearnAssignmentsFragment() {
		loaderId = 114;
	}
	
	@Override
	protected Bundle createParameters() {
		CourseSortOrder sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_MGR_LEARN_BY_ASSIGNMENT_SORT_ORDER);
		// The direction depends on the order just read, so the two always come from the same
		// preference snapshot.
		SortOrder sortDirection = sortDirectionForOrder(sortOrder);
		return ManagerCourseAssignmentLoader.createArguments(
				UserContextManager.getManagerContext().getJobId(), 
				sortOrder,
				sortDirection,
				forceReload);
	}
	
	/**
	 * BY_NUMBER_OVERDUE reads the overdue-number direction key; every other order falls back to
	 * the name-direction key.
	 */
	private static SortOrder sortDirectionForOrder(CourseSortOrder sortOrder) {
		return sortOrder == CourseSortOrder.BY_NUMBER_OVERDUE ? 
				PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_LEARN_BY_ASSIGNMENT_SORT_BY_OVERDUE_NUMBER_DIRECTION) :
				PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_LEARN_BY_ASSIGNMENT_SORT_BY_NAME_DIRECTION);
	}

	@Override
	protected ManagerCourseAssignmentLoader createLoader(Bundle parameters) {
		return new ManagerCourseAssignmentLoader(getActivity(), parameters);
	}

}
