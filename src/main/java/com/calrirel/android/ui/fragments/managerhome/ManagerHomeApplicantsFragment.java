/*
 * Shows a grid with one counter cell for all applications plus one per job application filter.
 * Each cell's count comes from its own FilterFragment, added without a container to the Activity's
 * FragmentManager under a "counter_presenter_" tag. onViewCreated asks FilterListenerProxy for
 * filters, and FilterListCallback then rebuilds the items list, removes the old counter fragments
 * and creates new ones. Every counter reports through applicantsCallback, which updates the
 * matching row and tells the FragmentCallbacks presenter whether the section loaded, failed or is
 * still loading. Pull-to-refresh uses a separate ApplicantJobApplicationsFragment tagged
 * "refresh_presenter", which reports to refreshCallback and is removed by a posted task once it
 * succeeds or fails.
 */
package com.calrirel.android.ui.fragments.managerhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.ManagerHomeApplicantsAdapter;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.FilterListenerProxy;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.ManagerJobApplicationFilter;
import com.calrirel.android.datamodel2.managerjobapplications.FilterColors;
import com.calrirel.android.datamodel2.managerjobapplications.JobApplication;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationRepository;
import com.calrirel.android.decoration.GridSpacingItemDecoration;
import com.calrirel.android.ui.loaders.single.manager.FilterFragment;
import com.calrirel.android.loaders.ApplicantJobApplicationsFragment;
import com.calrirel.android.loaders.LoaderListFragment;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.manager.loaders.JobApplicationFilterResult;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerJobApplicationsActivity;
import com.calrirel.android.ui.adapters.models.ManagerHomeApplicantItem;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.SectionActionListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.ui.callbacks.SectionClickListener;
import com.calrirel.android.ui.util.ViewUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * The Applicants section of the Manager Home Screen, which shows a counter
 * for each job application filter.
 * 
 */
public class ManagerHomeApplicantsFragment extends ManagerHomeBaseFragment implements SectionActionListener, ListItemActionListener {

    /**
     * Localized R.string.applied text, read once in onCreate; used as a row title whenever a
     * counter result carries no filterName.
     */
    private String appliedLabel;

    private RecyclerView recyclerView; //the base of this fragment

    /**
     * Created lazily by refreshAdapter and nulled in onDestroyView, so every callback checks it
     * before calling replaceItem.
     */
    private ManagerHomeApplicantsAdapter adapter; //the adapter for list items in this fragment

    /**
     * Receives the clicks forwarded by onSectionClicked; may stay null, in which case clicks are
     * dropped.
     */
    private SectionClickListener listener;

    /**
     * Created in onCreate and detached and nulled in onDestroy; loadFilters is called from
     * onViewCreated and onTeardown, and its results arrive in FilterListCallback.
     */
    private FilterListenerProxy filterPresenter;

    /**
     * A copy of the most recent filter list, replaced on every onFiltersLoaded.
     */
    private ArrayList<ManagerJobApplicationFilter> filters;

    /**
     * Kept in the same order as items: the unfiltered counter first, then one per filter. Cleared
     * and refilled with items so that onDestroyView can unhook every listener.
     */
    private final ArrayList<FilterFragment> counterPresenters = new ArrayList<>();

    /**
     * Backing list handed to the adapter. The callbacks below set highlighted while a row's load
     * is in progress and set enabled after a failure, then read those flags across all rows to
     * decide what to report.
     */
    private final ArrayList<ManagerHomeApplicantItem> items = new ArrayList<>();

    /**
     * One listener shared by every counter presenter. Each method finds its row by comparing the
     * row's applicantName with the result's filterId.
     */
    private final ListEditListener<JobApplicationFilterResult> applicantsCallback
            = new ListEditListener<JobApplicationFilterResult>() {
        @Override
        public void updateItem(JobApplicationFilterResult item) {
            // Becomes true if any row other than the matched one is still highlighted, meaning
            // another counter has not finished.
            boolean highlighted = false;
            for (int i = 0; i < items.size(); i++) {
                ManagerHomeApplicantItem element = items.get(i);
                String s1 = TextUtils2.nullToEmpty(element.applicantName);
                String s2 = TextUtils2.nullToEmpty(item.filterId);
                // There is no break here, so every row is visited and all non-matching rows still
                // feed the highlighted flag.
                if (s1.equals(s2)) {
                    element.highlighted = false;
                    element.enabled = true;
                    // The result's count is stored in the row's type field, which the adapter
                    // displays.
                    element.type = item.count;
                    element.title = item.filterName != null ? item.filterName : appliedLabel;
                    // replaceItem redraws only this row; without an adapter, refreshAdapter builds
                    // one from the whole items list.
                    if (adapter != null) {
                        adapter.replaceItem(element);
                    } else {
                        refreshAdapter();
                    }
                } else if (element.highlighted) {
                    highlighted = true;
                }
            }
            //report the failure only once no other counter is still loading
            if (presenter != null && !highlighted) {
                presenter.onFragmentRequestSent(ManagerHomeApplicantsFragment.this, R.string.generic_processing_request_message, R.string.ok_no_action, "base_generic_processing");
            }
        }

        @Override
        public void addItem(JobApplicationFilterResult item) {
            // Two flags over the other rows: highlighted means one is still loading, enabled means
            // one has failed.
            boolean highlighted = false;
            boolean enabled = false;
            for (int i = 0; i < items.size(); i++) {
                ManagerHomeApplicantItem element = items.get(i);
                String s1 = TextUtils2.nullToEmpty(element.applicantName);
                String s2 = TextUtils2.nullToEmpty(item.filterId);
                if (s1.equals(s2)) {
                    element.highlighted = false;
                    // A successful result clears both flags on its row, marking it loaded.
                    element.enabled = false;
                    element.type = item.count;
                    element.title = item.filterName != null ? item.filterName : appliedLabel;
                    if (adapter != null) {
                        adapter.replaceItem(element);
                    } else {
                        refreshAdapter();
                    }
                } else {
                    if (element.highlighted) {
                        highlighted = true;
                    }
                    if (element.enabled) {
                        enabled = true;
                    }
                }
            }
            // Example with three rows where this one just succeeded: if another row is still
            // highlighted nothing is reported; if none is highlighted and none enabled the section
            // reports loaded with this result's source; if none is highlighted but one is enabled,
            // the generic processing message is sent instead.
            if (presenter != null && !highlighted) {
                if (!enabled) {
                    presenter.onFragmentDataLoaded(ManagerHomeApplicantsFragment.this, item.getSource());
                } else {
                    presenter.onFragmentRequestSent(ManagerHomeApplicantsFragment.this, R.string.generic_processing_request_message, R.string.ok_no_action, "base_generic_processing");
                }
            }
        }

        @Override
        public void removeItem(JobApplicationFilterResult item) {
            // Unlike the other two methods this one stops at the first matching row.
            for (int i = 0; i < items.size(); i++) {
                ManagerHomeApplicantItem element = items.get(i);
                String s1 = TextUtils2.nullToEmpty(element.applicantName);
                String s2 = TextUtils2.nullToEmpty(item.filterId);
                if (s1.equals(s2)) {
                    element.highlighted = true;
                    element.enabled = false;
                    element.type = item.count;
                    // The title is cleared while the count is in progress; updateItem and addItem
                    // set it again.
                    element.title = null;
                    if (adapter != null) {
                        adapter.replaceItem(element);
                    } else {
                        refreshAdapter();
                    }
                    break;
                }
            }
            if (presenter != null) {
                // Visibility is reported as true only when the result's status is
                // SERVER_LOAD_IN_PROGRESS.
                presenter.onFragmentVisibilityChanged(ManagerHomeApplicantsFragment.this, item.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }

        @Override
        public void clear() {
        }
    };

    /**
     * Listener for the refresh presenter. A single refresh result applies to every row at once, so
     * each method sets the same flags on all items.
     */
    private final ListEditListener<ListResult<JobApplication>> refreshCallback
            = new ListEditListener<ListResult<JobApplication>>() {
        @Override
        public void updateItem(ListResult<JobApplication> item) {
            int messageId;
            int buttonId;
            String tag;
            // An HTTP status of 403 selects the no-permissions message and the refresh button.
            // Every other failure gets the generic message.
            if (item.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                messageId = R.string.no_permissions;
                buttonId= R.string.refresh_me_data;
                tag = "manager_home_no_permissions";
            } else {
                messageId = R.string.generic_processing_request_message;
                buttonId= R.string.ok;
                tag = "manager_home_generic_processing";
            }
            for (ManagerHomeApplicantItem element : items) {
                element.highlighted = false;
                // Every row is marked failed, matching the single message sent below.
                element.enabled = true;
            }
            refreshAdapter();
            // Posted instead of run inline, so the refresh presenter is removed only after this
            // callback has returned.
            scheduleRefreshDismiss();
            if (presenter != null) {
                presenter.onFragmentRequestSent(ManagerHomeApplicantsFragment.this, messageId, buttonId, tag);
            }
        }

        @Override
        public void addItem(ListResult<JobApplication> item) {
            for (ManagerHomeApplicantItem element : items) {
                element.highlighted = false;
                // Success clears both flags on every row before reporting the data source.
                element.enabled = false;
            }
            refreshAdapter();
            scheduleRefreshDismiss();
            if (presenter != null) {
                presenter.onFragmentDataLoaded(ManagerHomeApplicantsFragment.this, item.getSource());
            }
        }

        @Override
        public void removeItem(ListResult<JobApplication> item) {
            // Unlike the other two methods this leaves the refresh presenter attached, because the
            // load is still running.
            setLastRefreshErrorVisible(shouldShowEmptyState());
            for (ManagerHomeApplicantItem element : items) {
                element.highlighted = true;
                element.enabled = false;
            }
            refreshAdapter();
            if (presenter != null) {
                presenter.onFragmentVisibilityChanged(ManagerHomeApplicantsFragment.this, item.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
            }
        }

        @Override
        public void clear() {
        }
    };

    /**
     * Always false, so every caller passes false to setLastRefreshErrorVisible except onCollapse.
     */
    private boolean shouldShowEmptyState() {
        return false;
    }

    public ManagerHomeApplicantsFragment() {

    }

    public static ManagerHomeApplicantsFragment newInstance() {
        // An empty arguments Bundle; the fragment reads no arguments.
        ManagerHomeApplicantsFragment fragment = new ManagerHomeApplicantsFragment();

        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Needs recyclerView, which is set in onCreateView and nulled in onDestroyView. The first call
     * creates the adapter over items with the application context; later calls hand it the list
     * again and swapAdapter with false, which keeps the existing views instead of removing and
     * recycling them.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new ManagerHomeApplicantsAdapter(PmApplication.getInstance().getApplicationContext(), items, this,
                    null, null);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceItems(items);
            recyclerView.swapAdapter(adapter, false);
        }
        // Every list rebuild also refreshes the last refresh text and the error visibility.
        updateLastRefreshText();
        setLastRefreshErrorVisible(shouldShowEmptyState());
    }

    @Override
    public void onTeardown() {
        // Get a fresh list of filters
        filterPresenter.loadFilters();
        super.onTeardown();
    }

    @Override
    public void onSectionClicked(View view, SectionCallbacks.SectionType type, Bundle args) {
        if (listener != null) {
            listener.onSectionClicked(view, type, args);
        }
    }

    @Override
    public void onRefresh() {
        setLastRefreshErrorVisible(shouldShowEmptyState());
    }

    @Override
    public void onExpand() {
        setLastRefreshErrorVisible(shouldShowEmptyState());
    }

    @Override
    public void onCollapse() {
        // Collapsing always passes true, unlike onRefresh and onExpand.
        setLastRefreshErrorVisible(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appliedLabel = PmApplication.getInstance().getResources().getString(R.string.applied);
        // FilterListCallback turns each loaded filter list into rows and counters.
        filterPresenter = new FilterListenerProxy(new FilterListCallback());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manager_home_applicants_fragment, container, false);
        setupRecyclerView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Detaches the proxy's listener before the reference is dropped; filterPresenter is
        // recreated only in the next onCreate.
        filterPresenter.detachListener();
        filterPresenter = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Counter presenters live in the Activity's FragmentManager and outlast this view, so
        // their listeners are cleared here.
        for (FilterFragment presenter : counterPresenters) {
            presenter.setListener(null);
        }
        // The refresh presenter is also Activity-owned and is unhooked the same way.
        LoaderListFragment presenter = (ApplicantJobApplicationsFragment)getActivity().getSupportFragmentManager().findFragmentByTag("refresh_presenter");
        if (presenter != null) {
            presenter.setListener(null);

        }
        if (recyclerView != null) {
            // Nulling the adapter makes the next refreshAdapter build a fresh one for the new
            // RecyclerView.
            adapter = null;
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onListItemRemoved(String dataId) {

    }

    @Override
    public void onListItemOpened(String dataId, Bundle data) {
    }

    @Override
    public void onListActionWithData(String action, Bundle data) {
        // no-op
    }

    @Override
    public void onListReady(int id) {
        // no-op
    }

    @Override
    public void onListItemContentClicked(View view) {
        // Only views tagged with an ApplicantItem open the applications screen; other clicks are
        // ignored.
        Object tag = view.getTag();
        if (tag instanceof ManagerHomeApplicantsAdapter.ApplicantItem) {
            ManagerHomeApplicantsAdapter.ApplicantItem item = (ManagerHomeApplicantsAdapter.ApplicantItem)tag;
            // A null applicantName marks the unfiltered row and selects the ALL tab; any other
            // value selects the FILTERED tab and is saved as the last filtered tab id before the
            // activity starts.
            if (item.applicant.applicantName == null) {
                PmPreferences.setJobApplicationsLastTab(PmPreferences.TabType.MANAGER_JOB_APPLICATIONS_ALL);
            } else {
                PmPreferences.setJobApplicationsLastTab(PmPreferences.TabType.MANAGER_JOB_APPLICATIONS_FILTERED);
                PmPreferences.setStringPref(PmPreferences.PrefKey.PREF_MGR_JOB_APPLICATIONS_LAST_FILTERED_TAB_ID, item.applicant.applicantName);
            }
            BaseActivity activity = (BaseActivity)getActivity();
            Intent i = new Intent(activity, ManagerJobApplicationsActivity.class);
            ViewUtils.startActivityWithTransition(activity, i, null, null);
        }
    }

    @Override
    protected void onRefreshTick() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupLastRefresh(getView());
        // Reattaches refreshCallback to a refresh presenter that already exists, such as one still
        // running from before the view was recreated.
        LoaderListFragment presenter = (ApplicantJobApplicationsFragment)getActivity().getSupportFragmentManager().findFragmentByTag("refresh_presenter");
        if (presenter != null) {
            presenter.setListenerWithLoad(refreshCallback, false);
        }
        // Starts the chain that builds the rows, through FilterListCallback.
        filterPresenter.loadFilters();
    }

    public void setListener(SectionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clear the existing filter counter presenter fragments.
     */
    private void removeCounterPresenters() {
        // Walks the Activity's fragments backwards and removes, in one transaction, every one
        // whose tag contains "counter_presenter_". Running the transaction at once ensures that
        // getCounterPresenter, called right after by FilterListCallback, does not find the removed
        // fragments and creates new ones.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        //counter presenters are identified by their tag
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment current = fragments.get(i);
            if (current != null) {
                String tag = current.getTag();
                if (tag != null && tag.contains("counter_presenter_")) {
                    transaction.remove(current);
                }
            }
        }
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    /**
     * Find the specific counter presenter for the given parameters, creating it if needed.
     * <br><br><b>Note: This uses Activity's FragmentManager</b>
     * @param filterId the id to use for the filter
     * @param searchTerm the filter description
     * @param type the counter type, also used in the presenter's tag
     * @return the Fragment presenting the filtered results
     */
    private FilterFragment getCounterPresenter(String filterId, String searchTerm, int type) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // The tag depends only on type: the unfiltered counter uses type 0, giving
        // "counter_presenter_0", and a filter of rank 2 gives "counter_presenter_3". A fragment
        // found under the tag is reused with the callback reattached, and the filterId and
        // searchTerm given here are then not applied.
        String tag = "counter_presenter_" + type;
        FilterFragment presenter = (FilterFragment)manager.findFragmentByTag(tag);
        if (presenter == null) {
            presenter = FilterFragment.newInstance(filterId, searchTerm, type);
            // The listener is set before the fragment is added, so the new presenter reports to
            // applicantsCallback from the start.
            presenter.setListenerWithLoad(applicantsCallback, false);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(presenter, tag);
            transaction.commitAllowingStateLoss();
            getHandler().post(refreshRunnable);
            // Executed immediately so that a later lookup by the same tag finds this presenter.
            manager.executePendingTransactions();
        } else {
            presenter.setListener(applicantsCallback);
        }
        return presenter;
    }

    /**
     * Setup the base list for this fragment to include item decorations
     * @param view root view of this fragment
     */
    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        // The number of grid columns comes from resources, so it can vary by configuration.
        int spanCount = getContext().getResources().getInteger(R.integer.home_screen_columns_count);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false));

        int horizontalSpacing = getResources().getDimensionPixelOffset(R.dimen.home_widget_horizontal_spacing);
        int edgePadding = getResources().getDimensionPixelOffset(R.dimen.container_padding);
        int verticalSpacing = getResources().getDimensionPixelOffset(R.dimen.home_widget_vertical_spacing);
        int firstRowOffset = getResources().getDimensionPixelOffset(R.dimen.container_margin);
        // The decoration is given the same spanCount as the layout manager so spacing matches the
        // columns.
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(horizontalSpacing, verticalSpacing, edgePadding, firstRowOffset, spanCount);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Schedule the refresh presenter to be removed.
     */
    private void scheduleRefreshDismiss() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                dismissRefreshPresenter();
            }
        });
    }

    /**
     * Immediately remove the refresh presenter from its parent Activity
     */
    private void dismissRefreshPresenter() {
        // Removes the fragment tagged "refresh_presenter" and runs the transaction at once; does
        // nothing if it is already gone.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        Fragment refreshPresenter = manager.findFragmentByTag("refresh_presenter");
        if (refreshPresenter != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(refreshPresenter);
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    @Override
    public Date getRefreshDate() {
        // The date comes from the ManagerJobApplicationRepository singleton, not from this
        // fragment's own state.
        return ManagerJobApplicationRepository.getInstance().getLastUpdate();
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // Creates and adds the refresh presenter if none exists, with a plain commit executed at
        // once, then attaches refreshCallback and starts a load with isRefreshing.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        LoaderListFragment presenter = (ApplicantJobApplicationsFragment)manager.findFragmentByTag("refresh_presenter");
        if (presenter == null) {
            presenter = ApplicantJobApplicationsFragment.newInstance(null);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(presenter, "refresh_presenter");
            transaction.commit();
            manager.executePendingTransactions();
        }
        presenter.setListenerWithLoad(refreshCallback, false);
        presenter.loadData(isRefreshing, false);
    }

    /**
     * Use in order to immediately clear all filter counter presenters
     */
    @Override
    public void onResetState() {
        // Counter fragments are removed right away; rows are rebuilt only on the next filter load.
        removeCounterPresenters();
        super.onResetState();
    }

    /**
     * Listener specific to the managed filter list, used to create filter list counter presenters.
     */
    private class FilterListCallback extends FilterListenerProxy.NoOpFilterListener {
        @Override
        public void onFiltersLoaded(final List<ManagerJobApplicationFilter> filters) {
            // The rebuild is posted to the handler, so it runs after this method returns and after
            // super.onFiltersLoaded.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Returns early if the view was destroyed before the posted task ran, leaving
                    // rows and counters unchanged.
                    if (recyclerView == null) {
                        return;
                    }
                    ManagerHomeApplicantsFragment.this.filters = new ArrayList<>();
                    ManagerHomeApplicantsFragment.this.filters.addAll(filters);
                    // Order matters: rows and the counter list are cleared and old counter
                    // fragments removed before any new counter is looked up by tag.
                    items.clear();
                    counterPresenters.clear();
                    removeCounterPresenters();
                    //add the All Applicants filter type
                    items.add(new ManagerHomeApplicantItem(0, null,
                            true, false, null, 0, 0));
                    // The unfiltered counter always takes type 0, matching the first row.
                    FilterFragment presenter = getCounterPresenter(null, null, 0);
                    counterPresenters.add(presenter);

                    for (int i = 0; i < ManagerHomeApplicantsFragment.this.filters.size(); i++) {
                        ManagerJobApplicationFilter element = ManagerHomeApplicantsFragment.this.filters.get(i);
                        // Create this tab
                        items.add(new ManagerHomeApplicantItem(0, element.description,
                                true, false, element.getSelectorId(), element.sortOrder,
                                FilterColors.normalizeLevel(element.sortOrder)));
                        // The counter type is rank + 1, which keeps 0 for the unfiltered counter;
                        // for example a filter of rank 0 gets type 1.
                        presenter = getCounterPresenter(element.getSelectorId(), element.description, element.rank + 1);
                        counterPresenters.add(presenter);
                    }
                    // Rows are published before the counters reload, so results can find their
                    // matching row in items.
                    refreshAdapter();
                    for (FilterFragment counterPresenter : counterPresenters){
                        // Every counter, whether newly created or reused, is reloaded.
                        counterPresenter.reloadData(false, false, true);
                    }
                }
            });
            super.onFiltersLoaded(filters);
        }
    }
}
