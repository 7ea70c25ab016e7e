/*
 * Shows completed course assignments in a selectable list fed by a headless presenter fragment,
 * CompletedLearningFragment2, held in the activity's FragmentManager under a fixed tag. onStart
 * binds the views and attaches the presenter, reusing one still registered under the tag. onStop
 * clears the presenter's listener, and releaseData removes the presenter. Results arrive through
 * presenterListener, which replaces the adapter's rows and then runs onDataLoaded so the base
 * class can restore the selection. Refresh ticks and pull-to-refresh reload through
 * updatePresenter, and reset replaces the presenter outright.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.os.Bundle;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.CompletedAssignmentsAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.loaders.CompletedLearningFragment2;
import com.calrirel.android.options.ManagerAssignmentsCompletedOptionsPanel;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.coursemanagement.CompletedCourseAssignmentList;
import com.calrirel.android.coursemanagement.CourseSummary;
import com.calrirel.android.coursemanagement.MgrCourseRepository;

import java.util.Date;
import java.util.List;

public class ManagerAssignmentsCompletedListFragment extends BaseSelectableListFragment<CourseSummary>
         {
    /**
     * updateItem reports error as true and notifies through dispatchLoaded; addItem reports
     * false and calls onFragmentDataLoaded. Both pass the HTTP status code as the status code that
     * onLoadComplete checks.
     */
    private final ListEditListener<CompletedCourseAssignmentList> presenterListener
        = new ListEditListener<CompletedCourseAssignmentList>() {
            // The rows are replaced before onDataLoaded runs, so the selection logic searches the
            // new rows. An empty item list reports hasItems as false.
            @Override
            public void updateItem(CompletedCourseAssignmentList data) {
                updateAdapter(data.getItems());
                onDataLoaded(!data.getItems().isEmpty(), true, data.getStatusCode());
                showError(data, callback);
            }

            @Override
            public void addItem(CompletedCourseAssignmentList data) {
                updateAdapter(data.getItems());
                onDataLoaded(!data.getItems().isEmpty(), false, data.getStatusCode());
                if (callback != null) {
                    callback.onFragmentDataLoaded(ManagerAssignmentsCompletedListFragment.this,
                        data.getSource());
                }
            }

            // Does nothing; rows change only through updateItem and addItem.
            @Override
            public void clear() {
            }

            // Only tells callback whether a server load is in progress; the list itself is
            // untouched.
            @Override
            public void removeItem(CompletedCourseAssignmentList data) {
                if (callback != null) {
                    callback.onFragmentVisibilityChanged(ManagerAssignmentsCompletedListFragment.this,
                        data.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
                }
            }
        };

    /**
     * Null before attachPresenter and after detachPresenter. updatePresenter does nothing while it
     * is null.
     */
    private CompletedLearningFragment2 presenter;

    /**
     * A rebuild removes the presenter and adds it again, and the new one starts loading from
     * attachPresenter; a rebuild without an activity does nothing. Otherwise the listener is set
     * without starting a load, and reloadData runs with the invalidate and showProgress flags.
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
     * The options-button settings are stored as arguments, so they survive re-creation of the
     * fragment.
     */
    public static ManagerAssignmentsCompletedListFragment createInstance(boolean asButton, int optionsButtonDrawable) {
        ManagerAssignmentsCompletedListFragment fragment = new ManagerAssignmentsCompletedListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("optionsAsButton", asButton);
        bundle.putInt("optionsDrawable", optionsButtonDrawable);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The first call creates the adapter and installs it. Later calls keep the same adapter,
     * replace its rows, and swap it in without recycling existing views. recyclerView must already
     * be bound.
     */
    private void updateAdapter(List<CourseSummary> items) {
        if (adapter == null) {
            CompletedAssignmentsAdapter newAdapter = new CompletedAssignmentsAdapter(getActivity(), items,
                this, getSearchText(), null);
            adapter = newAdapter;
            recyclerView.setAdapter(newAdapter);
        } else {
            adapter.replaceItems(items);
            recyclerView.swapAdapter(adapter, false);
        }
        updateSearchVisibility(adapter.getItemCount());
    }

    private void attachPresenter(androidx.fragment.app.FragmentManager fragmentManager) {
        // The tag passed to findFragmentByTag() and add() must stay identical, and must differ from other list
        // fragments' presenter tags.
        presenter = (CompletedLearningFragment2)
            fragmentManager.findFragmentByTag("manager_assignments_completed_list_presenter");
        // Only a newly created presenter gets setListenerWithLoad and a posted refreshRunnable,
        // which runs on a later message after this call returns. A presenter found by its tag only
        // gets the listener back.
        if (presenter == null) {
            presenter = new CompletedLearningFragment2();
            presenter.setListenerWithLoad(presenterListener, false);
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(presenter, "manager_assignments_completed_list_presenter");
            transaction.commit();
            getHandler().post(refreshRunnable);
        } else {
            presenter.setListener(presenterListener);
        }
    }

    /**
     * executePendingTransactions applies the removal at once, so a following attachPresenter in
     * updatePresenter cannot find the old presenter by its tag and creates a new one.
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
     * A pull-to-refresh reloads with invalidate set.
     */
    @Override
    public void onRefreshRequested() {
        this.setRefreshing(true);
    }

    @Override
    protected void onOptionsClicked(View root) {
        if (optionsMenu == null) {
            this.optionsMenu = new ManagerAssignmentsCompletedOptionsPanel(getActivity(), this);
            optionsMenu.setAnchorAndShow(root, getActivity().getWindow());
        }
        super.onOptionsClicked(root);
    }

    @Override
    public void onListItemOpened(String tag, Bundle bundle) {
    }

    /**
     * A periodic tick reloads without invalidating.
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
     * Runs the base reset first, then rebuilds the presenter; when no presenter is attached,
     * nothing is rebuilt.
     */
    @Override
    public void reset() {
        super.reset();
        updatePresenter(false, true, true);
    }

    /**
     * Uses the same "id" and "id_2" keys that the base onCreate reads from arguments and saved
     * state.
     */
    @Override
    protected Bundle createItemBundle(OptionalText item) {
        Bundle bundle = new Bundle();
        bundle.putString("id", item.getTitle());
        bundle.putString("id_2", item.getDisplayText());
        return bundle;
    }

    /**
     * The empty-list text is set after super.onCreate has run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyTextResId = R.string.learn_no_manager_completed_courses;
    }

    /**
     * Clears the adapter's listener before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.setListener(null);
        }
        super.onDestroy();
    }

    /**
     * bindViews runs again on every start, then the presenter is attached or reconnected.
     * getActivity must be non-null here.
     */
    @Override
    public void onStart() {
        super.onStart();
        bindViews(getView());
        androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        attachPresenter(fragmentManager);
    }

    /**
     * Clears the presenter's listener while the fragment is stopped; onStart sets it again.
     */
    @Override
    public void onStop() {
        if (presenter != null) {
            presenter.setListener(null);
        }
        super.onStop();
    }

    /**
     * Unlike onStop, removes the presenter completely, so the next onStart creates a new one.
     */
    @Override
    public void releaseData() {
        if (getActivity() != null) {
            androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            detachPresenter(fragmentManager);
        }
    }
}
