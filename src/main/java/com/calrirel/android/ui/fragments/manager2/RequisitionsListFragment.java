/*
 * Shows requisitions filtered by an only-mine flag and a RequisitionStatus taken from the fragment
 * arguments. A headless RequisitionListFragment presenter in the activity's FragmentManager feeds
 * the list, and its tag is built from both filter values so each combination has its own
 * presenter. onStart binds views and finds or creates the presenter, whose results come back
 * through presenterCallback into bindAdapter and onDataLoaded; onStop removes the listener.
 * Changing the display option or resetting removes and re-creates the presenter so the data loads
 * again. The options menu is built on the first click with the current filter applied.
 */
package com.calrirel.android.ui.fragments.manager2;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.recruiter.requisitions.RequisitionDetails;
import com.calrirel.android.recruiter.requisitions.RequisitionRepository;
import com.calrirel.android.adapters.lists.RequisitionAdapter;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.options.RecruiterRequisitionsOptions;
import com.calrirel.android.loaders.RequisitionListFragment;

import java.util.Date;
import java.util.List;

/**
 * Recruiter requisitions list.
 */
public class RequisitionsListFragment extends BaseSelectableListFragment<RequisitionDetails> {

    /**
     * Set by attachPresenter and cleared by detachPresenter; refreshData does nothing while it is
     * null.
     */
    private RequisitionListFragment requisitionsPresenter;
    /**
     * Derived from the arguments by updatePresenterTag, once in onCreate and again before each
     * attach.
     */
    private String presenterTag;

    /**
     * Registered with the presenter on every attach and before each reload.
     */
    private final ListEditListener<ListResult<RequisitionDetails>> presenterCallback = new ListEditListener<ListResult<RequisitionDetails>>() {

        @Override
        public void updateItem(ListResult<RequisitionDetails> refreshedItem) {
            bindAdapter(refreshedItem.getItems());
            // With error=true, the items that came back are bound, and then the error is shown.
            onDataLoaded(!refreshedItem.getItems().isEmpty(), true, refreshedItem.getStatusCode());
            RequisitionsListFragment.this.showError(refreshedItem, callback);
        }

        @Override
        public void addItem(ListResult<RequisitionDetails> freshItem) {
            bindAdapter(freshItem.getItems());
            // A successful load also tells the host the result's source.
            onDataLoaded(!freshItem.getItems().isEmpty(), false, freshItem.getStatusCode());
            if (callback!=null) {
                callback.onFragmentDataLoaded(RequisitionsListFragment.this, freshItem.getSource());
            }
        }

        @Override
        public void removeItem(ListResult<RequisitionDetails> item) {
            if (callback!=null) {
                // True only while the status is SERVER_LOAD_IN_PROGRESS.
                callback.onFragmentVisibilityChanged(RequisitionsListFragment.this, item.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }

        @Override
        public void clear() {
        }
    };

    @Override
    public void onRefreshRequested() {
        setRefreshing(true);
    }

    @Override
    protected void onOptionsClicked(View view) {
        // The menu is created only on the first click, seeded with the filter from the arguments
        // and shown anchored to the clicked view; the base handling runs after it on every click.
        if (optionsMenu == null) {
            optionsMenu = new RecruiterRequisitionsOptions(getActivity(), this);

            boolean onlyMine = isOnlyMine();
            RequisitionStatus status = getRequisitionStatus();
            ((RecruiterRequisitionsOptions)optionsMenu).applyFilter(onlyMine, status);

            optionsMenu.setAnchorAndShow(view, getActivity().getWindow());
        }
        super.onOptionsClicked(view);
    }

    @Override
    public void onRefreshTick() {
        // The periodic tick passes compareAge=false, while a user refresh passes true.
        refreshData(false, false, false);
    }

    @Override
    public Date getRefreshDate() {
        RequisitionRepository requisitionRepository
                = RequisitionRepository.getInstance();
        // Refresh time comes from the shared RequisitionRepository singleton.
        return requisitionRepository.getLastUpdate();
    }

    @Override
    public void setRefreshing(boolean compareAge) {
        refreshData(compareAge, false, false);
    }

    public static RequisitionsListFragment newInstance(boolean onlyMine, RequisitionStatus status, boolean optionsAsButton, int optionsDrawable) {
        RequisitionsListFragment fragment = new RequisitionsListFragment();
        Bundle args = new Bundle();
        args.putBoolean("onlyMine", onlyMine);
        // The status is stored by ordinal and mapped back by position in values(), so reordering
        // the enum changes what stored arguments mean.
        args.putInt("reqStatus", status.ordinal());
        args.putBoolean("optionsAsButton", optionsAsButton);
        args.putInt("optionsDrawable", optionsDrawable);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isOnlyMine() {
        // Reads the flag written by newInstance, which is false when absent.
        return getArguments().getBoolean("onlyMine");
    }

    private RequisitionStatus getRequisitionStatus() {
        // Expects the ordinal written by newInstance; values()[ordinal] returns that same
        // constant, so ordinal 0 gives the first declared status.
        int index = getArguments().getInt("reqStatus", -1);
        RequisitionStatus[] values = RequisitionStatus.values();
        return values[index];
    }

    /*  Data loading implementation */

    /**
     * Either re-attaches the presenter or asks the current one to reload its data.
     */
    private void refreshData(boolean compareAge, boolean reattach, boolean forceLoad) {
        // The re-attach branch ignores compareAge and forceLoad, because detach then attach builds
        // a fresh presenter whose first load is the posted refreshRunnable; it is skipped when no
        // activity is attached.
        if (reattach && requisitionsPresenter !=null) {
            // re-attach the presenter
            if (getActivity()!=null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // The removal is executed before the lookup in attachPresenter, so the old
                // presenter cannot be found again.
                detachPresenter(fm);
                attachPresenter(fm);
            }
        } else if (requisitionsPresenter !=null){
            // The listener is registered again first, since onStop clears it.
            requisitionsPresenter.setListenerWithLoad(presenterCallback, false);
            requisitionsPresenter.reloadData(compareAge, false, forceLoad);
        }
    }

    private void bindAdapter(List<RequisitionDetails> drillDowns) {
        if (adapter==null) {
            // The adapter is built once with the filter values; later results only replace its
            // items and swap it back in.
            adapter = new RequisitionAdapter(getActivity(), drillDowns, this, isOnlyMine(), getRequisitionStatus(), getSearchText(), null);
            recyclerView.setAdapter((RequisitionAdapter) adapter);
        } else {
            adapter.replaceItems(drillDowns);
            recyclerView.swapAdapter(adapter, false);
        }
        updateSearchVisibility(adapter.getItemCount());
    }

    @Override
    public void onListItemOpened(String tag, Bundle args) {

    }

    @Override
    protected Bundle createItemBundle(OptionalText item) {
        Bundle bundle = new Bundle();
        // Only the title is passed, under "id".
        bundle.putString("id", item.getTitle());
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Overrides for superclass fields
        setUseLoader(true);
        // Building the tag here sets the field before the first attach or any releaseData trace
        // reads it.
        updatePresenterTag();
        // Pending gets its own empty-list text, and every other status uses the open-requisitions
        // text.
        emptyTextResId = getRequisitionStatus()==(RequisitionStatus.Pending)
                ?R.string.rcr_requisitions_no_pending_reqs
                :R.string.rcr_requisitions_no_open_reqs;
    }

    @Override
    public void onDestroy() {
        if (adapter!=null) {
            // Clears the adapter's reference back to this fragment before teardown.
            adapter.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are bound first, since presenter results go to bindAdapter, which uses
        // recyclerView.
        bindViews(getView());

        FragmentActivity a = getActivity();
        FragmentManager fm = a.getSupportFragmentManager();

        attachPresenter(fm);
    }

    @Override
    public void onStop() {
        if (requisitionsPresenter !=null) {
            // Dropping the listener keeps results away until onStart registers it again.
            requisitionsPresenter.setListener(null);
        }
        super.onStop();
    }

    private void attachPresenter(FragmentManager fm) {

        // Headless presenter fragment, found again by a tag built from
        // the user and status filter.
        updatePresenterTag();
        // A presenter found under this tag is reused with only its listener swapped; otherwise a
        // new one is built with the same filter, given the listener, added, and its first load is
        // posted through refreshRunnable.
        Fragment p = fm.findFragmentByTag(presenterTag);
        if (p == null) {

            requisitionsPresenter = RequisitionListFragment.newInstance(isOnlyMine(), getRequisitionStatus());
            requisitionsPresenter.setListenerWithLoad(presenterCallback, false);
            FragmentTransaction t = fm.beginTransaction();
            t.add(requisitionsPresenter, presenterTag);
            t.commit();
            getHandler().post(refreshRunnable);
        } else {

            requisitionsPresenter = (RequisitionListFragment) p;
            requisitionsPresenter.setListener(presenterCallback);
        }
    }

    private void detachPresenter(FragmentManager fm) {
        if (requisitionsPresenter !=null) {
            FragmentTransaction t = fm.beginTransaction();
            t.remove(requisitionsPresenter);
            t.commit();
            // The removal runs now, so the next lookup cannot return the removed presenter.
            fm.executePendingTransactions();
            requisitionsPresenter =null;
        }
    }

    @Override
    public void setDisplayOption(SectionController.SectionDisplayOption displayOption) {
        // The re-attach happens only when a presenter exists and an activity is attached, because
        // refreshData's re-attach branch requires both.
        super.setDisplayOption(displayOption);
        // re-attach presenter so it loads the data again
        refreshData(false, true, true);
    }

    @Override
    public void reset() {
        // As with setDisplayOption, nothing is re-created while no presenter is attached.
        super.reset();
        // re-attach presenter so it loads the data again
        refreshData(false, true, true);
    }

    private void updatePresenterTag() {
        boolean onlyMine = isOnlyMine();
        RequisitionStatus status = getRequisitionStatus();
        // For example, onlyMine=true gives "rcr_requisitions_presenter_MINE_" followed by the
        // status's string form, so the mine and all lists for one status keep separate presenters.
        presenterTag = "rcr_requisitions_presenter_"
                + (onlyMine ? "MINE" : "ALL")
                + '_'
                + status;
        // The trace string is built only when debug logging is enabled.
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(RequisitionsListFragment.class.getSimpleName() + "::updatePresenterTag - " + presenterTag);
        }
    }

    @Override
    public void releaseData() {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(RequisitionsListFragment.class.getSimpleName() + "::shutdown; presenterTag=" + presenterTag);
        }
        // The presenter is removed only when an activity is attached; otherwise the field keeps
        // its reference.
        FragmentActivity a = getActivity();
        if (a!=null) {
            FragmentManager fm = a.getSupportFragmentManager();
            detachPresenter(fm);
        }
    }
}
