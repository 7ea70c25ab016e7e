/*
 * Lists a manager's open course assignments, loaded by a headless LearnAssignmentsFragment that
 * lives in the activity's FragmentManager under its own tag. Attaching in onStart reuses a
 * presenter still registered under that tag or creates one. Clearing its listener in onStop pauses
 * delivery, and releaseData removes it. Each result replaces the OverdueAssignmentsAdapter's rows
 * before onDataLoaded lets the base class find the selection again. Ticks and pull-to-refresh go
 * through updatePresenter, while reset removes the presenter and creates a new one.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.os.Bundle;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.OverdueAssignmentsAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.loaders.LearnAssignmentsFragment;
import com.calrirel.android.options.ManagerAssignmentsOptionsPanel;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.coursemanagement.CourseAssignmentList2;
import com.calrirel.android.coursemanagement.CourseAssignmentRow2;
import com.calrirel.android.coursemanagement.MgrCourseRepository;

import java.util.Date;
import java.util.List;

public class ManagerAssignmentsListFragment extends BaseSelectableListFragment<CourseAssignmentRow2>
    {
    /**
     * updateItem reports error as true and notifies through dispatchLoaded; addItem reports
     * false and calls onFragmentDataLoaded. The load status is passed as the status code that
     * onLoadComplete checks.
     */
    private final ListEditListener<CourseAssignmentList2> presenterListener
        = new ListEditListener<CourseAssignmentList2>() {
            // The rows are swapped in first so that onDataLoaded searches the new data; an empty
            // list means hasItems is false.
            @Override
            public void updateItem(CourseAssignmentList2 data) {
                    updateAdapter(data.getItems());
                    onDataLoaded(!data.getItems().isEmpty(), true, data.getStatusCode());
                    showError(data, callback);
            }
            @Override
            public void addItem(CourseAssignmentList2 data) {
                updateAdapter(data.getItems());
                onDataLoaded(!data.getItems().isEmpty(), false, data.getStatusCode());
                if (callback != null) {
                    callback.onFragmentDataLoaded(ManagerAssignmentsListFragment.this, data.getSource());
                }
            }
            // Does nothing; only updateItem and addItem change the rows.
            @Override
            public void clear() {
            }

            // Reports to callback whether a server load is still running, and leaves the list as
            // it is.
            @Override
            public void removeItem(CourseAssignmentList2 data) {
                if (callback != null) {
                    callback.onFragmentVisibilityChanged(ManagerAssignmentsListFragment.this,
                        data.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
                }
            }
        };

    /**
     * Null until attachPresenter runs and again after detachPresenter; while it is null,
     * updatePresenter has no effect.
     */
    private LearnAssignmentsFragment presenter;

    /**
     * When rebuild is true and a presenter exists, it is removed and added again, and the new
     * presenter loads from attachPresenter; without an activity nothing happens. Otherwise the
     * listener is set without a load and reloadData is called with invalidate and showProgress.
     */
    private void updatePresenter(boolean invalidate, boolean rebuild, boolean showProgress) {
        if (rebuild && presenter != null) {
            if (getActivity() != null) {
                androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                detachPresenter(fragmentManager);
                attachPresenter(fragmentManager);
            }
        } else if (presenter != null) {
            presenter.setListenerWithLoad(presenterListener, false);
            presenter.reloadData(invalidate, false, showProgress);
        }
    }

    /**
     * The options-button flag and drawable go into the arguments so they are kept when the
     * fragment is re-created.
     */
    public static ManagerAssignmentsListFragment createInstance(boolean asButton, int optionsButtonDrawable) {
        ManagerAssignmentsListFragment fragment = new ManagerAssignmentsListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("optionsAsButton", asButton);
        bundle.putInt("optionsDrawable", optionsButtonDrawable);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates and installs the adapter on the first result. After that, it replaces the rows in
     * the same adapter and swaps it in without recycling views. Requires recyclerView to be bound.
     */
    private void updateAdapter(List<CourseAssignmentRow2> items) {
        if (adapter == null) {
            OverdueAssignmentsAdapter newAdapter = new OverdueAssignmentsAdapter(getActivity(), items, this, getSearchText(), null);
            adapter = newAdapter;
            recyclerView.setAdapter(newAdapter);
        } else {
            adapter.replaceItems(items);
            recyclerView.swapAdapter(adapter, false);
        }
        updateSearchVisibility(adapter.getItemCount());
    }

    private void attachPresenter(androidx.fragment.app.FragmentManager fragmentManager) {
        // Keep the tag passed to findFragmentByTag() and add() identical, and distinct from the completed list's
        // tag.
        presenter = (LearnAssignmentsFragment)
            fragmentManager.findFragmentByTag("manager_assignments_list_presenter");
        // Only a new presenter gets setListenerWithLoad and a posted refreshRunnable, which runs
        // after this call returns. An existing presenter just gets the listener back.
        if (presenter == null) {
            presenter = new LearnAssignmentsFragment();
            presenter.setListenerWithLoad(presenterListener, false);
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(presenter, "manager_assignments_list_presenter");
            transaction.commit();
            getHandler().post(refreshRunnable);
        } else {
            presenter.setListener(presenterListener);
        }
    }

    /**
     * Running pending transactions makes the removal take effect at once, so the attachPresenter
     * that follows during a rebuild creates a new presenter instead of finding the old one.
     */
    private void detachPresenter(androidx.fragment.app.FragmentManager fragmentManager) {
        if (presenter != null) {
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(presenter);
            transaction.commit();
            fragmentManager.executePendingTransactions();
            presenter = null;
        }
    }


    /**
     * Pull-to-refresh reloads with invalidate set to true.
     */
    @Override
    public void onRefreshRequested() {
        this.setRefreshing(true);
    }

    @Override
    protected void onOptionsClicked(View root) {
        if (optionsMenu == null) {
            this.optionsMenu = new ManagerAssignmentsOptionsPanel(getActivity(), this);
            optionsMenu.setAnchorAndShow(root, getActivity().getWindow());
        }
        super.onOptionsClicked(root);
    }

    @Override
    public void onListItemOpened(String tag, Bundle bundle) {
    }

    /**
     * Reloads without invalidating on each periodic tick.
     */
    @Override
    public void onRefreshTick() {
        updatePresenter(false, false, false);
    }

    @Override
    public Date getRefreshDate() {
        return MgrCourseRepository.getInstance().getLastUpdate();
    }

    @Override
    public void setRefreshing(boolean invalidate) {
        updatePresenter(invalidate, false, false);
    }

    /**
     * Calls the base reset, then rebuilds the presenter if one is attached.
     */
    @Override
    public void reset() {
        super.reset();
        updatePresenter(false, true, true);
    }

    /**
     * The "id" and "id_2" keys match those read by the base onCreate.
     */
    @Override
    protected Bundle createItemBundle(OptionalText item) {
        Bundle bundle = new Bundle();
        bundle.putString("id", item.getTitle());
        bundle.putString("id_2", item.getDisplayText());
        return bundle;
    }

    /**
     * Sets the empty-list text once super.onCreate has run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyTextResId = R.string.learn_no_courses;
    }

    /**
     * Clears the adapter's listener before destruction.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.setListener(null);
        }
        super.onDestroy();
    }

    /**
     * Binds the views again and attaches or reconnects the presenter on every start; requires an
     * attached activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        bindViews(getView());
        androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        attachPresenter(fragmentManager);
    }

    /**
     * The presenter has no listener while the fragment is stopped, until onStart sets it again.
     */
    @Override
    public void onStop() {
        if (presenter != null) {
            presenter.setListener(null);
        }
        super.onStop();
    }

    /**
     * Removes the presenter outright, so the next start builds a new one.
     */
    @Override
    public void releaseData() {
        if (getActivity() != null) {
            androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            detachPresenter(fragmentManager);
        }
    }
}
