/*
 * Lists courses in a selectable list whose data comes from a headless loader fragment that is
 * looked up or added under a fixed tag. onStart binds the views and attaches the loader. Its
 * listener replaces the adapter rows and reports load results, while onStop mutes it and
 * releaseData removes it. Ticks and user refreshes reload the current loader through fetchData,
 * and refresh() replaces the loader. A change of display option only redraws the adapter and does
 * not load anything.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.LearnCoursesAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.loaders.LearnByCourseFragment;
import com.calrirel.android.options.ManagerCoursesOptionsPanel;
import com.calrirel.android.coursemanagement.CourseAssignmentList;
import com.calrirel.android.coursemanagement.MgrCourseRepository;
import com.calrirel.android.coursemanagement.MgrCourseRow;
import com.calrirel.android.datamodel2.common.LoadState;

import java.util.Date;
import java.util.List;

public class ManagerCoursesListFragment extends BaseSelectableListFragment<MgrCourseRow> {

    /**
     * Null before the first onStart and after releaseData; fetchData and onStop check it before
     * use.
     */
    private LearnByCourseFragment coursesPresenter;

    /**
     * Both data callback replace the rows. updateItem notifies through notifyDataLoaded, and
     * addItem reports the sync status to callback.
     */
    private final ListEditListener<CourseAssignmentList> listener = new ListEditListener<CourseAssignmentList>() {
        @Override
        public void updateItem(CourseAssignmentList output) {
            updateAdapter(output.getItems());
            // The first flag is false only when the result has zero courses.
            onDataLoaded(!output.getItems().isEmpty(), true, output.getStatusCode());
            showError(output, callback);
        }

        @Override
        public void addItem(CourseAssignmentList output) {
            updateAdapter(output.getItems());
            onDataLoaded(!output.getItems().isEmpty(), false, output.getStatusCode());
            if (callback != null) {
                callback.onFragmentDataLoaded(ManagerCoursesListFragment.this, output.getSource());
            }
        }

        @Override
        public void clear() {

        }

        @Override
        public void removeItem(CourseAssignmentList output) {
            if (callback != null) {
                callback.onFragmentVisibilityChanged(ManagerCoursesListFragment.this, output.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }
    };

    /**
     * The options values are only stored in the arguments; nothing in this class reads them.
     */
    public static ManagerCoursesListFragment newInstance(boolean optionsAsButton, int optionsDrawable) {
        ManagerCoursesListFragment fragment = new ManagerCoursesListFragment();
        Bundle args = new Bundle();
        args.putBoolean("optionsAsButton", optionsAsButton);
        args.putInt("optionsDrawable", optionsDrawable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the adapter on the first delivery and afterwards refills the same instance, swapping
     * it back with false so that existing item views are kept. Search visibility follows the
     * adapter's count.
     */
    private void updateAdapter(List<MgrCourseRow> items) {
        if (adapter == null) {
            adapter = new LearnCoursesAdapter(getActivity(), items, this, getSearchText(), null);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceItems(items);
            recyclerView.swapAdapter(adapter, false);
        }
        updateSearchVisibility(adapter.getItemCount());
    }

    /**
     * A loader found by its tag is reused with its data and only rewired. A new one starts its
     * first load through the posted refreshRunnable.
     */
    private void attachPresenter(FragmentManager fm) {
        coursesPresenter = (LearnByCourseFragment) fm.findFragmentByTag("manager_courses_list_presenter");
        if (coursesPresenter == null) {
            coursesPresenter = new LearnByCourseFragment();
            coursesPresenter.setListenerWithLoad(listener, false);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(coursesPresenter, "manager_courses_list_presenter");
            ft.commit();
            getHandler().post(refreshRunnable);
        } else {
            coursesPresenter.setListener(listener);
        }
    }

    private void detachPresenter(FragmentManager fm) {
        if (coursesPresenter != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(coursesPresenter);
            ft.commit();
            // Pending transactions run now so that a following attachPresenter cannot find the
            // removed loader by its tag.
            fm.executePendingTransactions();
            coursesPresenter = null;
        }
    }

    @Override
    public void onRefreshRequested() {
        setRefreshing(true);
    }

    @Override
    protected void onOptionsClicked(View view) {
        // The panel is built and shown on the first click only; later clicks reach just the base
        // handler.
        if (optionsMenu == null) {
            optionsMenu = new ManagerCoursesOptionsPanel(getActivity(), this);
            optionsMenu.setAnchorAndShow(view, getActivity().getWindow());
        }
        super.onOptionsClicked(view);
    }

    @Override
    public void onRefreshTick() {
        // Ticks reload without forcing and keep the current loader.
        fetchData(false, false, false);
    }

    @Override
    public Date getRefreshDate() {
        // The refresh time comes from the shared MgrCourseRepository singleton.
        return MgrCourseRepository.getInstance().getLastUpdate();
    }

    @Override
    public void setRefreshing(boolean forceReload) {
        fetchData(forceReload, false, false);
    }

    /**
     * Rebuilds the presenter when reattach is set, otherwise reloads it. This does nothing until a
     * presenter exists.
     */
    private void fetchData(final boolean forceReload, final boolean reattach, final boolean showEmptyState) {
        // Example: refresh() calls fetchData(false, true, true), which replaces the loader.
        // setRefreshing(true) calls fetchData(true, false, false), which reloads the current
        // loader with forceReload true.
        if (reattach && coursesPresenter != null) {
            // Drop the current presenter and attach a fresh one
            if (getActivity() != null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                detachPresenter(fm);
                attachPresenter(fm);
            }
        } else if (coursesPresenter != null) {
            // The listener is set again before each reload because onStop clears it.
            coursesPresenter.setListenerWithLoad(listener, false);
            coursesPresenter.reloadData(forceReload, false, showEmptyState);
        }
    }

    @Override
    public void refresh() {
        // Runs the base refresh first, then replaces the loader.
        super.refresh();
        fetchData(false, true, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Message used for the empty list.
        emptyTextResId = R.string.learn_no_courses;
    }

    @Override
    public void onDestroy() {
        // Drops the adapter's reference to this fragment before it is destroyed.
        if (adapter != null) {
            adapter.setListener(null);
        }
        super.onDestroy();
    }

    /**
     * Binding comes before attaching because presenter callback touch recyclerView.
     */
    @Override
    public void onStart() {
        super.onStart();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        bindViews(getView());
        attachPresenter(fm);
    }

    /**
     * Keeps callback from arriving while stopped. onStart restores them.
     */
    @Override
    public void onStop() {
        if (coursesPresenter != null) {
            coursesPresenter.setListener(null);
        }
        super.onStop();
    }

    @Override
    public void releaseData() {
        // Unlike onStop, this removes the loader, so the next onStart creates a new one.
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            detachPresenter(fm);
        }
    }

    @Override
    public void setDisplayOption(SectionController.SectionDisplayOption display) {
        super.setDisplayOption(display);
        // Only the existing adapter is refreshed; no reload is requested. Before the first
        // delivery there is no adapter, so nothing happens.
        if (adapter != null) {
            ((LearnCoursesAdapter) adapter).refresh();
        }
    }

    @Override
    protected Bundle createItemBundle(OptionalText object) {
        String id = object.getTitle();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        return bundle;
    }

    @Override
    public void onListItemOpened(String requestKey, Bundle result) {

    }
}
