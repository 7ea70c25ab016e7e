/*
 * Loads manager course assignment data for a course id through MgrCourseLoader, which
 * BaseLoaderController runs. Each load builds fresh arguments from the id and the stored
 * course-details sort preferences. The loader's entity id then lets load decide between restarting
 * the current loader and updating it.
 */
package com.calrirel.android.ui.loaders2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.coursemanagement.MgrCourseAssignmentHolder;
import com.calrirel.android.coursemanagement.MgrCourseLoader;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class CoursePresenter extends BaseLoaderController<MgrCourseAssignmentHolder>
        implements LoaderManager.LoaderCallbacks<MgrCourseAssignmentHolder>
{
    public CoursePresenter(Fragment fragment, int loaderId, ListEditListener<MgrCourseAssignmentHolder> listener)
    {
        super(fragment, loaderId, listener);
    }

    @Override
    protected Bundle createArgs(String courseId, boolean forceRefresh)
    {
        // Fetched on each call, so a changed preference is picked up on the next load.
        CourseSortOrder sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_MGR_LEARN_COURSE_DETAILS_SORT_ORDER);
        // BY_DUE_DATE pairs with the due-date direction key, and any other order uses the name
        // direction key.
        return (MgrCourseLoader.createArguments(courseId, sortOrder, PmPreferences.getSortDirection((sortOrder == CourseSortOrder.BY_DUE_DATE) ? PmPreferences.PrefKey.PREF_MGR_LEARN_COURSE_DETAILS_SORT_BY_DUE_DATE_DIRECTION : PmPreferences.PrefKey.PREF_MGR_LEARN_COURSE_DETAILS_SORT_BY_NAME_DIRECTION)));
    }

    @Override
    protected Loader<MgrCourseAssignmentHolder> createLoader(Bundle args)
    {
        return new MgrCourseLoader(fragment.getActivity(), args);
    }

    @Override
    protected String getCacheKey()
    {
        // load compares this with the next course id ignoring case; a match with needsReload set
        // restarts the loader.
        return ((MgrCourseLoader) getLoader()).getEntityId();
    }

    /**
     * Used on the reuse path so the current loader takes the new id and sort arguments before
     * forceLoad.
     */
    @Override
    protected void restoreState(Bundle args)
    {
        ((MgrCourseLoader) getLoader()).restoreArgs(args);
    }
}
