/*
 * Adapts the list/detail base fragment to the manager's course list. A ManagerCoursesListFragment
 * shows course rows, and a ManagerCourseDetailsFragment shows the course whose sub id the list has
 * selected. Existing children are found by type, and new ones are created by the factory methods.
 * The tablet flag controls both the options-menu drawable (or -1) and whether the detail uses a
 * loader. Details opened in ManagerCourseDetailsActivity receive the id and a list-to-details
 * flag.
 */
package com.calrirel.android.ui.fragments.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.coursemanagement.MgrCourse;
import com.calrirel.android.coursemanagement.MgrCourseAssignmentHolder;
import com.calrirel.android.coursemanagement.MgrCourseRow;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.details.ManagerCourseDetailsActivity;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.details.ManagerCourseDetailsFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.ui.fragments.manager2.ManagerCoursesListFragment;

public class ManagerCourseFragment
        extends ListDetailFragment<MgrCourseRow, MgrCourseAssignmentHolder, MgrCourse> {
    /**
     * Setting an empty Bundle keeps getArguments() from returning null on an instance made here.
     */
    public static ManagerCourseFragment newInstance() {
        ManagerCourseFragment fragment = new ManagerCourseFragment();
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
    public DataLoadFragment<MgrCourseAssignmentHolder, MgrCourse> findDetailsFragment(Fragment frg) {
        // Yields null for fragments of other types, which signals that no course detail child is
        // present.
        return frg instanceof ManagerCourseDetailsFragment ? (ManagerCourseDetailsFragment) frg : null;
    }

    @Nullable
    @Override
    public BaseSelectableListFragment<MgrCourseRow> findListFragment(Fragment frg) {
        return frg instanceof ManagerCoursesListFragment
                ? (ManagerCoursesListFragment) frg : null;
    }

    @Override
    protected DataLoadFragment<MgrCourseAssignmentHolder, MgrCourse> createDetailsFragment(Bundle args) {
        // Reads the selected sub id at creation time, so the list child must exist first.
        ManagerCourseDetailsFragment frag =  ManagerCourseDetailsFragment.newInstance(
                getListFragment().getSelectedSubId(false),
                isTablet(), isTablet() ? R.drawable.show_options_menu_tablet: -1);

        frag.setUseLoader(!isTablet());
        return frag;
    }

    @Override
    protected BaseSelectableListFragment<MgrCourseRow> createListFragment() {
        return ManagerCoursesListFragment.newInstance(isTablet(),
                isTablet() ? R.drawable.show_options_menu_tablet: -1);
    }

    @Override
    protected Class<? extends BaseActivity> getDetailsActivityClass(@Nullable Bundle optionalArgs) {
        return ManagerCourseDetailsActivity.class;
    }

    @Override
    protected View getItemClickView(View container) {
        // Uses the course title as the click target if the row has one, else the whole container.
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
