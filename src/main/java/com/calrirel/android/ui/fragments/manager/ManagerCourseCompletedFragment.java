/*
 * Ties the list/detail base fragment to the manager's completed-course screens. A
 * ManagerCompletedCoursesListFragment lists courses, and a ManagerCourseCompletedDetailsFragment
 * shows the course picked by the list's selected sub id. The find methods recognise existing
 * children by type; the create methods build new ones when needed. On tablets the options-menu
 * drawable is passed and the detail skips the loader; on phones -1 is passed and the loader is
 * used. Opening details in an activity targets ManagerCourseCompletedDetailsActivity with an id
 * and a list-to-details flag.
 */
package com.calrirel.android.ui.fragments.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.coursemanagement.AssignmentLoadResult;
import com.calrirel.android.coursemanagement.MgrCompletedCourse;
import com.calrirel.android.coursemanagement.MgrCompletedCourseRow;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.details.ManagerCourseCompletedDetailsActivity;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.details.ManagerCourseCompletedDetailsFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.ui.fragments.manager2.ManagerCompletedCoursesListFragment;

public class ManagerCourseCompletedFragment
        extends ListDetailFragment<MgrCompletedCourseRow, AssignmentLoadResult, MgrCompletedCourse> {
    /**
     * Arguments are initialised to an empty Bundle, so reading them later does not return null for
     * this instance.
     */
    public static ManagerCourseCompletedFragment newInstance() {
        ManagerCourseCompletedFragment fragment = new ManagerCourseCompletedFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected Intent createDetailsIntent(Intent parentIntent, String id, Bundle optionalArgs) {
        parentIntent.putExtra("id", id);
        parentIntent.putExtra("list_to_details", true);
        return parentIntent;
    }

    @Nullable
    @Override
    public DataLoadFragment<AssignmentLoadResult, MgrCompletedCourse> findDetailsFragment(Fragment frg) {
        // The instanceof check makes the cast safe; non-matching fragments give null.
        return frg instanceof ManagerCourseCompletedDetailsFragment ? (ManagerCourseCompletedDetailsFragment) frg : null;
    }

    @Nullable
    @Override
    public BaseSelectableListFragment<MgrCompletedCourseRow> findListFragment(Fragment frg) {
        return frg instanceof ManagerCompletedCoursesListFragment
                ? (ManagerCompletedCoursesListFragment) frg : null;
    }

    @Override
    protected DataLoadFragment<AssignmentLoadResult, MgrCompletedCourse> createDetailsFragment(Bundle
                                                                                                        args) {
        // The detail is keyed by the list's current selection, so getListFragment() must return a
        // list here.
        ManagerCourseCompletedDetailsFragment frag = ManagerCourseCompletedDetailsFragment.newInstance(
                getListFragment().getSelectedSubId(false),
                isTablet(), isTablet() ? R.drawable.show_options_menu_tablet: -1);

        // Tablets show the detail alongside the list without a loader, while phones load through
        // one.
        frag.setUseLoader(!isTablet());
        return frag;
    }

    @Override
    protected BaseSelectableListFragment<MgrCompletedCourseRow> createListFragment() {
        return ManagerCompletedCoursesListFragment.newInstance(isTablet(),
                isTablet() ? R.drawable.show_options_menu_tablet: -1);
    }

    @Override
    protected Class<? extends BaseActivity> getDetailsActivityClass(@Nullable Bundle optionalArgs) {
        return ManagerCourseCompletedDetailsActivity.class;
    }

    @Override
    protected View getItemClickView(View container) {
        // The course title view is the click target when found; rows without one use the container
        // itself.
        View clickView = container.findViewById(R.id.course_title);
        if (clickView != null) {
            container = clickView;
        } else {
            // the base result is not used; the container itself is returned
            super.getItemClickView(container);
        }
        return container;
    }
}
