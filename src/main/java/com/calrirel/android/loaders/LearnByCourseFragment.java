/*
 * Lists the manager's courses through MgrCourseListLoader. It uses the manager's job id, the
 * by-course sort order from preferences, and a direction chosen by that order. Preferences are
 * read on each parameter build, so new settings take effect on the next load.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.coursemanagement.MgrCourseRow;
import com.calrirel.android.coursemanagement.CourseAssignmentList;
import com.calrirel.android.coursemanagement.MgrCourseListLoader;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;

public class LearnByCourseFragment extends
		ResultListFragment<MgrCourseListLoader, CourseAssignmentList, MgrCourseRow> {

	public LearnByCourseFragment() {
		loaderId = 115;
	}
	
	@Override
	protected Bundle createParameters() {
		CourseSortOrder sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_MGR_LEARN_BY_COURSE_SORT_ORDER);
		SortOrder sortDirection = sortDirectionForOrder(sortOrder);
		return MgrCourseListLoader.createArguments(
				UserContextManager.getManagerContext().getJobId(),
				sortOrder,
				sortDirection,
				forceReload);
	}
	
	/**
	 * BY_COURSE_TITLE reads the title-direction key; any other order uses the overdue-number
	 * direction key.
	 */
	private static SortOrder sortDirectionForOrder(CourseSortOrder sortOrder) {
		return sortOrder == CourseSortOrder.BY_COURSE_TITLE ? 
				PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_LEARN_BY_COURSE_SORT_BY_TITLE_DIRECTION) :
				PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_LEARN_BY_COURSE_SORT_BY_OVERDUE_NUMBER_DIRECTION);
	}

	@Override
	protected MgrCourseListLoader createLoader(Bundle parameters) {
		return new MgrCourseListLoader(getActivity(), parameters);
	}

}
