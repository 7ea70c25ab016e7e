/*
 * Lists the manager's completed courses in a selectable list, fed by a headless loader fragment
 * that is looked up or added under a fixed tag. onStart binds the views and attaches the loader.
 * Its listener replaces the adapter rows and reports results, while onStop mutes the listener and
 * releaseData removes the loader. Ticks and user refreshes reload the existing loader through
 * fetchData, whereas refresh() and setSection replace the loader with a new instance. The options
 * button creates its options panel on the first click.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.CompletedCoursesAdapter3;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.loaders.LearnCompletedFragment;
import com.calrirel.android.options.ManagerCoursesCompletedOptionsPanel;
import com.calrirel.android.coursemanagement.MgrCompletedCourseResult;
import com.calrirel.android.coursemanagement.MgrCompletedCourseRow;
import com.calrirel.android.coursemanagement.MgrCourseRepository;
import com.calrirel.android.datamodel2.common.LoadState;

import java.util.Date;
import java.util.List;

public class ManagerCompletedCoursesListFragment extends BaseSelectableListFragment<MgrCompletedCourseRow> {

    /**
     * Null until the first onStart and again after releaseData; fetchData checks it before every
     * use.
     */
    private LearnCompletedFragment completedCoursesPresenter;

    /**
     * updateItem passes true as the second empty-state argument and notifies through
     * notifyDataLoaded. addItem passes false and reports the sync status to callback directly.
     */
    private final ListEditListener<MgrCompletedCourseResult> listener = new ListEditListener<MgrCompletedCourseResult>() {
        @Override
        public void updateItem(MgrCompletedCourseResult output) {
            updateAdapter(output.getItems());
            // The first flag is false only when the result has zero rows.
            onDataLoaded(!output.getItems().isEmpty(), true, output.getStatusCode());
            showError(output, callback);
        }

        @Override
        public void addItem(MgrCompletedCourseResult output) {
            updateAdapter(output.getItems());
            onDataLoaded(!output.getItems().isEmpty(), false, output.getStatusCode());
            if (callback != null) {
                callback.onFragmentDataLoaded(ManagerCompletedCoursesListFragment.this, output.getSource());
            }
        }

        @Override
        public void clear() {

        }

        @Override
        public void removeItem(MgrCompletedCourseResult output) {
            if (callback != null) {
                callback.onFragmentVisibilityChanged(ManagerCompletedCoursesListFragment.this, output.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }
    };

    /**
     * Both values are only stored in the arguments here; nothing in this class reads them back.
     */
    public static ManagerCompletedCoursesListFragment newInstance(boolean optionsAsButton, int optionsDrawable) {
        ManagerCompletedCoursesListFragment fragment = new ManagerCompletedCoursesListFragment();
        Bundle args = new Bundle();
        args.putBoolean("optionsAsButton", optionsAsButton);
        args.putInt("optionsDrawable", optionsDrawable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the adapter on the first delivery and reuses it afterwards. Search visibility is
     * computed from the adapter's count after the new rows are in place.
     */
    private void updateAdapter(List<MgrCompletedCourseRow> items) {
        if (adapter == null) {
            adapter = new CompletedCoursesAdapter3(getActivity(), items, this, getSearchText(), null);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceItems(items);
            // Swapping the same adapter back in with false keeps RecyclerView from removing and
            // recycling the existing item views.
            recyclerView.swapAdapter(adapter, false);
        }
        updateSearchVisibility(adapter.getItemCount());
    }

    /**
     * The tag lookup lets a loader still held by the fragment manager be reused with its data.
     * Only a missing loader is created, and its first load is posted through refreshRunnable.
     */
    private void attachPresenter(FragmentManager fm) {
        completedCoursesPresenter = (LearnCompletedFragment) fm.findFragmentByTag("manager_courses_completed_list_presenter");
        if (completedCoursesPresenter == null) {
            completedCoursesPresenter = new LearnCompletedFragment();
            completedCoursesPresenter.setListenerWithLoad(listener, false);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(completedCoursesPresenter, "manager_courses_completed_list_presenter");
            ft.commit();
            getHandler().post(refreshRunnable);
        } else {
            completedCoursesPresenter.setListener(listener);
        }
    }

    private void detachPresenter(FragmentManager fm) {
        if (completedCoursesPresenter != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(completedCoursesPresenter);
            ft.commit();
            // Pending transactions run at once so that a following attachPresenter no longer finds
            // the removed loader by its tag and instead creates a new one.
            fm.executePendingTransactions();
            completedCoursesPresenter = null;
        }
    }

    @Override
    public void onRefreshRequested() {
        setRefreshing(true);
    }

    @Override
    protected void onOptionsClicked(View view) {
        // The panel is created and shown only on the first click. Later clicks skip this block and
        // reach only the base handler.
        if (optionsMenu == null) {
            optionsMenu = new ManagerCoursesCompletedOptionsPanel(getActivity(), this);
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
     * reattach swaps in a new presenter. Any other call reloads the current one. When no presenter
     * is attached, the call is ignored.
     */
    private void fetchData(final boolean forceReload, final boolean reattach, final boolean showEmptyState) {
        // Example: refresh() calls fetchData(false, true, true), which removes and re-adds the
        // loader. The true showEmptyState is then unused, because only the reload branch passes it
        // on to reloadData.
        if (reattach && completedCoursesPresenter != null) {
            // Drop the current presenter and attach a fresh one
            if (getActivity() != null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                detachPresenter(fm);
                attachPresenter(fm);
            }
        } else if (completedCoursesPresenter != null) {
            // The listener is set again before each reload because onStop clears it.
            completedCoursesPresenter.setListenerWithLoad(listener, false);
            completedCoursesPresenter.reloadData(forceReload, false, showEmptyState);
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
        emptyTextResId = R.string.learn_no_manager_completed_courses;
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
     * The view must be bound before the presenter attaches, since callback update recyclerView.
     */
    @Override
    public void onStart() {
        super.onStart();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        bindViews(getView());
        attachPresenter(fm);
    }

    @Override
    public void onStop() {
        if (completedCoursesPresenter != null) {
            completedCoursesPresenter.setListener(null);
        }
        super.onStop();
    }

    @Override
    public void releaseData() {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            detachPresenter(fm);
        }
    }

    @Override
    public void setSection(SectionController.HomeSection section) {
        super.setSection(section);
        fetchData(false, true, true);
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
