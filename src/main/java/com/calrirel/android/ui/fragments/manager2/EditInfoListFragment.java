/*
 * Shows a list of DisplayEntity rows for editing employee info, without dividers, pull-to-refresh
 * or a last-update date. Data comes from a viewless SectionListFragment presenter kept in the
 * activity's fragment manager under a fixed tag. onStart binds the views and then finds or creates
 * the presenter, onStop clears its listener, and releaseData removes it. Refreshes are made by
 * setting the listener again with a force flag, and results come back as a plain list through the
 * callback's addItem.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.EmployeeInfoListAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.loaders.SectionListFragment;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.adapters.models.DisplayEntity;

import java.util.Date;
import java.util.List;

public class EditInfoListFragment extends BaseSelectableListFragment<DisplayEntity> {

    /**
     * Set by attachPresenter and cleared by detachPresenter; setRefreshing ignores calls while it
     * is null.
     */
    private SectionListFragment editInfoPresenter;

    /**
     * Only addItem acts, since the presenter delivers a plain list with no status: the callback
     * reports status 200 and a foreground-load trigger for every delivery.
     */
    private final ListEditListener<List<DisplayEntity>> presenterCallback = new ListEditListener<List<DisplayEntity>>() {
        @Override
        public void updateItem(List<DisplayEntity> data) {
        }

        @Override
        public void addItem(List<DisplayEntity> data) {
            showItems(data);
            onDataLoaded(!data.isEmpty(), false, 200);
            if (callback != null) {
                callback.onFragmentDataLoaded(EditInfoListFragment.this, RefreshTrigger.FOREGROUND_LOAD);
            }
        }

        @Override
        public void removeItem(List<DisplayEntity> data) {
        }

        @Override
        public void clear() {
        }
    };

    public static EditInfoListFragment newInstance() {
        EditInfoListFragment fragment = new EditInfoListFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    private void showItems(List<DisplayEntity> items) {
        if (adapter == null) {
            adapter = new EmployeeInfoListAdapter(getActivity(), items, this, getSearchText(), null);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceItems(items);
            recyclerView.swapAdapter(adapter, false);
        }
        updateSearchVisibility(adapter.getItemCount());
    }

    private void attachPresenter(FragmentManager fragmentManager) {
        String presenterTag = "employee_edit_info_list_presenter";

        editInfoPresenter = (SectionListFragment) fragmentManager.findFragmentByTag(presenterTag);

        // A new presenter gets the listener with both flags false and loads through the posted
        // refreshRunnable, while a reused one is given the listener with the second flag true, as
        // setRefreshing does.
        if (editInfoPresenter == null) {
            editInfoPresenter = new SectionListFragment();
            editInfoPresenter.setListener(presenterCallback, false, false);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(editInfoPresenter, presenterTag);
            transaction.commit();
            // we attached the presenter and we are about to start loading.
            getHandler().post(refreshRunnable);
        } else {
            editInfoPresenter.setListener(presenterCallback, true, false);
        }
    }

    private void detachPresenter(FragmentManager fragmentManager) {
        if (editInfoPresenter != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(editInfoPresenter);
            transaction.commit();
            // Runs the removal now so that a following attachPresenter creates a new presenter
            // rather than finding the removed one by tag.
            fragmentManager.executePendingTransactions();
            editInfoPresenter = null;
        }
    }

    @Override
    public void onRefreshRequested() {
        setRefreshing(true);
    }

    @Override
    public void onRefreshTick() {
        setRefreshing(false);
    }

    /**
     * Refreshing means setting the same listener again with force passed as the third flag;
     * onRefreshRequested forces and onRefreshTick does not.
     */
    @Override
    public void setRefreshing(boolean force) {
        if (editInfoPresenter != null) {
            editInfoPresenter.setListener(presenterCallback, true, force);
        }
    }

    @Override
    protected Bundle createItemBundle(OptionalText data) {
        String id = data.getTitle();
        Bundle args = new Bundle();
        args.putString("id", id);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty string is used as the empty-list text, so an empty result shows no message.
        emptyTextResId = R.string.empty_string;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.setListener(null);
        }


        super.onDestroy();
    }

    @Override
    protected boolean hasItemDividers() {
        return false;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        bindViews(getView());

        attachPresenter(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onStop() {
        if (editInfoPresenter != null) {
            // Clearing takes the three-argument form with both flags false, the same as a fresh
            // registration, so the stopped fragment gets no more deliveries.
            editInfoPresenter.setListener(null, false, false);
        }


        super.onStop();
    }

    @Override
    public void releaseData() {
        if (getActivity() != null) {
            detachPresenter(getActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void onListItemOpened(String requestKey, Bundle result) {
    }


    /**
     * No last-update date is kept for this list, so null is returned.
     */
    @Override
    public Date getRefreshDate() {
        return null;
    }
}
