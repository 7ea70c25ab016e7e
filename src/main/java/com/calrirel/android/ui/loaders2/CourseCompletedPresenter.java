/*
 * Loads completed-course details for one employee id through BaseLoaderController, using
 * CourseAssignmentDetailLoader. The arguments combine the id with a sort order and direction read
 * from PmPreferences at each load. The loader's entity id is the key load compares before it
 * chooses between a restart and reuse of the loader.
 */
package com.calrirel.android.ui.loaders2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.coursemanagement.AssignmentLoadResult;
import com.calrirel.android.coursemanagement.CourseAssignmentDetailLoader;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class CourseCompletedPresenter extends BaseLoaderController<AssignmentLoadResult>
        implements LoaderManager.LoaderCallbacks<AssignmentLoadResult>
{
    public CourseCompletedPresenter(Fragment fragment, int loaderId, ListEditListener<AssignmentLoadResult> listener)
    {
        super(fragment, loaderId, listener);
    }

    @Override
    protected Bundle createArgs(String emplId, boolean forceRefresh)
    {
        // Read each time arguments are built, so the latest stored order is used.
        CourseSortOrder sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_COURSE_DETAILS_SORT_ORDER);
        // The direction key depends on the order: BY_COMPLETED_DATE takes the completion-date
        // direction, and any other order takes the name direction.
        return (CourseAssignmentDetailLoader.createArguments(emplId, sortOrder, PmPreferences.getSortDirection((sortOrder == CourseSortOrder.BY_COMPLETED_DATE) ? PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_COURSE_DETAILS_SORT_BY_COMPLETION_DATE_DIRECTION : PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_COURSE_DETAILS_SORT_BY_NAME_DIRECTION)));
    }

    @Override
    protected Loader<AssignmentLoadResult> createLoader(Bundle args)
    {
        return new CourseAssignmentDetailLoader(fragment.getActivity(), args);
    }

    @Override
    protected String getCacheKey()
    {
        // Compared case-insensitively with the next requested id in load, so "E100" and "e100"
        // count as the same.
        return ((CourseAssignmentDetailLoader) getLoader()).getEntityId();
    }

    /**
     * Applies new arguments to the existing loader on load's reuse path, before forceLoad.
     */
    @Override
    protected void restoreState(Bundle args)
    {
        ((CourseAssignmentDetailLoader) getLoader()).restoreArgs(args);
    }
}
