/*
 * Lists the courses assigned to an employee, loaded by a headless presenter fragment that the
 * FragmentManager holds under a fixed tag. onStart reuses or adds that presenter and binds the
 * anonymous callback. onStop detaches it. Successful results (addItem) and failed ones
 * (updateItem) both go through showCourses, which builds a fresh adapter and reattaches the list;
 * removeItem only reports load progress. setRefreshing and reset request data from the presenter,
 * and the refresh date comes from the employee course repository.
 */
package com.calrirel.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.course.Course;
import com.calrirel.android.course.CourseList;
import com.calrirel.android.course.EmpCourseRepository;
import com.calrirel.android.ui.adapters.EmployeeCoursesAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.options.EmployeeLearnOptionsPanel;
import com.calrirel.android.loaders.LearningListFragment;

import java.util.Date;
import java.util.List;

public class EmployeeCoursesFragment extends BaseSearchListFragment implements ListItemActionListener {
    private boolean showEmptyView;
    private LearningListFragment presenter;
    private EmployeeCoursesAdapter adapter;

    /**
     * Presenter results land here: addItem reports success and the data source, updateItem shows
     * the returned items and then the error, and removeItem reports whether a server load is in
     * progress.
     */
    private final ListEditListener<CourseList> callback = new ListEditListener<CourseList>() {
        @Override
        public void addItem(final CourseList items) {
            showCourses(items.getItems(), true, items.getStatusCode());
            if(listener != null) listener.onFragmentDataLoaded(EmployeeCoursesFragment.this, items.getSource());
        }

        @Override
        public void removeItem(final CourseList items) {
            if(listener != null) listener.onFragmentVisibilityChanged(EmployeeCoursesFragment.this, items.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
        }

        @Override
        public void updateItem(final CourseList items) {
            showCourses(items.getItems(), false, items.getStatusCode());
            showError(items, listener);
        }

        @Override
        public void clear() {

        }
    };

    private void refreshList() {
        // Uses the generic list, attaches the adapter just built, and reapplies list setup to the
        // fragment's view.
        useGenericList();
        listView.setAdapter(adapter);
        setupListView(getView());
    }

    private void showCourses(List<Course> courses, boolean success, int statusCode) {
        // The first two arguments mean "has items" and "failed"; a successful empty load passes
        // false, false and its status code.
        showLoadResult(!courses.isEmpty(), !success, statusCode);
        // Each result replaces the adapter; onItemsLoaded receives the new row count.
        adapter = new EmployeeCoursesAdapter(courses, this);
        onItemsLoaded(adapter.getCount());
        refreshList();
    }

    @Override
    public int findDefaultIndex() {
        return 0;
    }

    @Override
    public Bundle buildArgsForId(String id) {
        return null;
    }

    @Override
    public void onListItemOpened(String id, Bundle options) {

    }

    @Override
    protected void onOptionsClicked(final View target) {
        // The options panel is built and shown once; afterwards only the superclass handles the
        // click.
        if(optionsMenu == null) {
            optionsMenu = new EmployeeLearnOptionsPanel(getActivity(), this);
            optionsMenu.setAnchorAndShow(target, getActivity().getWindow());
        }
        super.onOptionsClicked(target);
    }

    @Override
    protected void onRefreshTick() {
        // A tick passes false for refreshing.
        setRefreshing(false);
    }

    @Override
    public Date getRefreshDate() {
        // The last-refresh time comes from the employee course repository's last update.
        return EmpCourseRepository.getInstance().getLastUpdate();
    }

    @Override
    public Bundle getSelectionArgs() {
        return null;
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        if(presenter != null) {
            // The callback is re-registered with loading off, so loadData is the only fetch.
            presenter.setListenerWithLoad(callback, false);
            presenter.loadData(refreshing, false);
        }
    }

    @Override
    public void onSearchTextChanged(final String text) {

    }

    @Override
    public void reset() {
        if(presenter != null) {
            // Asks the presenter to load with the second flag set before the superclass reset
            // runs.
            presenter.loadData(false, true);
        }
        super.reset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showEmptyView = true;
        // Message resources for no assigned courses and for a failed load.
        emptyMessageRes = R.string.learn_no_courses;
        errorMessageRes = R.string.learn_no_courses_because_error;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.employee_courses_fragment, container, false);
        setupOptionsButton(root);
        setupListView(root);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        setupLastRefresh(getView());

        FragmentManager manager = getFragmentManager();
        // A presenter retained under this tag is reused so that recreation does not add a second
        // one.
        presenter = (LearningListFragment) manager.findFragmentByTag("employee_learn_assignments_presenter");

        if(presenter == null) {
            presenter = new LearningListFragment();
            presenter.setListenerWithLoad(callback, false);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(presenter, "employee_learn_assignments_presenter");
            transaction.commit();
            // A newly added presenter gets an initial refresh posted to the handler; a reused
            // presenter only has the callback rebound.
            getHandler().post(refreshRunnable);
        } else {
            presenter.setListener(callback);
        }
    }

    @Override
    public void onStop() {
        // Clearing the listeners while stopped keeps adapter actions and presenter results from
        // reaching this fragment.
        if(adapter != null) adapter.setListener(null);
        if(presenter != null) presenter.clearListener();
        super.onStop();
    }

    @Override
    public void setDisplayOption(SectionController.SectionDisplayOption option) {
        super.setDisplayOption(option);
        // Redraws the rows with the new display option.
        if(adapter != null) adapter.notifyDataSetChanged();
    }
}
