/*
 * Shows the jobs passed in the arguments as a multi-select grid and sends the chosen ones on
 * through a BundleRestoreListener. Selection lives in SelectJobAdapter, keyed by each job's
 * selector id, and starts from the original ids, or from saved state after recreation. Each
 * content click refreshes the count label and invalidates the menu, whose next item is enabled
 * only while something is selected and nothing has been submitted. On submit the selector ids are
 * mapped back to job entity ids, or an empty list with an all-selected flag is sent when every job
 * is chosen.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.SelectJobAdapter;
import com.calrirel.android.adapters.lists.SelectableAdapter;
import com.calrirel.android.decoration.GridDividerDecoration;
import com.calrirel.android.ui.callbacks.BundleRestoreListener;
import com.calrirel.android.datamodel2.businessunitdata.BusinessUnitJob;
import com.calrirel.android.ui.fragments.manager2.BaseListFragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * Multi-select list of the jobs passed in the arguments. Nothing is loaded or refreshed, so
 * onListItemOpened, setRefreshing and onRefreshTick do nothing.
 */
public class SelectJobsFragment extends BaseListFragment<BusinessUnitJob> {

    /**
     * Both lists are filled from the arguments in onAttach and replaced by empty lists when
     * missing, so later loops need no null checks.
     */
    private ArrayList<BusinessUnitJob> availableJobs;
    private ArrayList<String> originalSelectedIds;
    private BundleRestoreListener callback;
    /**
     * Set on the first submit and never reset, which also makes hasSelection false from then on.
     */
    private boolean submitted;

    @Override
    public void onListReady(int position) {
        // The header is shown only for a position above zero, together with the current search
        // text.
        updateHeaderVisibility(position > 0, getSearchText());
        super.onListReady(position);
    }

    public void onListItemOpened(String withFilter, Bundle saveState) {
        /* Intentionally does nothing. */
    }

    /**
     * Returns false after submit, before the list view exists, without an adapter, or with nothing
     * selected.
     */
    private boolean hasSelection() {
        if (submitted) return false;
        if (recyclerView != null) {
            SelectableAdapter adapter = (SelectJobAdapter) recyclerView.getAdapter();
            return adapter != null && !adapter.getSelectedIds().isEmpty();
        }
        return false;
    }

    private void addNextMenuItem(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setTitle(getArguments().getString("next_step_text"));
    }

    /**
     * When areAllJobsSelected is true, the given ids are replaced by the selector id of every
     * available job; the all-selected flag is stored as well.
     */
    public static SelectJobsFragment newInstance(ArrayList<String> originalSelectedIds, ArrayList<BusinessUnitJob> availableJobs, boolean areAllJobsSelected, String promptText, String nextStepText) {
        SelectJobsFragment result = new SelectJobsFragment();
        Bundle args = new Bundle();
        args.putString("header_text", promptText);
        args.putString("next_step_text", nextStepText);
        args.putParcelableArrayList("available_items_tag", availableJobs);
        args.putBoolean("are_all_items_selected_tag", areAllJobsSelected);
        if (areAllJobsSelected) {
            originalSelectedIds = new ArrayList<>();
            if (availableJobs != null) {
                for (BusinessUnitJob job : availableJobs) {
                    originalSelectedIds.add(job.getSelectorId());
                }
            }
        }
        args.putStringArrayList("original_selected_items_tag", originalSelectedIds);
        result.setArguments(args);
        return result;
    }
    private void showSelectionCount(int count) {
        if (getView() == null) return;
        TextView label = getView().findViewById(R.id.selection_count);
        // The plural form and the number both use count; the label is hidden at zero or below.
        label.setText(getResources().getQuantityString(R.plurals.selected_count, count, count));
        label.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
    }

    public void setCallback(BundleRestoreListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onRefreshTick() {
        // No-op
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        originalSelectedIds = getArguments().getStringArrayList("original_selected_items_tag");
        if (originalSelectedIds == null) originalSelectedIds = new ArrayList<>();

        availableJobs = getArguments().getParcelableArrayList("available_items_tag");
        if (availableJobs == null) availableJobs = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        emptyTextResId = R.string.mgr_job_applications_no_jobs;

        setHeaderText(getArguments().getString("header_text"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        addNextMenuItem(menu);

        MenuItem nextItem = menu.findItem(android.R.id.button2);
        nextItem.setEnabled(hasSelection());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.manager_job_applications_select_jobs_fragment, container, false);
    }

    @Override
    public void onListItemContentClicked(View v) {
        if (getView() == null) return;
        // Runs on every content click, so the count label and the next item follow the adapter's
        // selection.
        showSelectionCount(((SelectJobAdapter) recyclerView.getAdapter()).getSelectedCount());

        getActivity().supportInvalidateOptionsMenu();
        super.onListItemContentClicked(v);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.button2) {
            if (callback != null) {
                if (!submitted) {
                    submitted = true;

                    Bundle args = new Bundle();
                    ArrayList<String> idList = new ArrayList<>();
                    // Stays true when the adapter is missing or when the selected count equals the
                    // number of available jobs; in both cases an empty id list is sent.
                    boolean areAllSelected = true;
                    SelectableAdapter adapter = (SelectJobAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        ArrayList<String> selectedIds = adapter.getSelectedIds();
                        // Example: with 5 jobs and 2 selected, the 2 selector ids are matched to
                        // entity ids and the flag is false; with all 5 selected, the list stays
                        // empty and the flag is true. The comparison is by size only.
                        if (selectedIds.size() != availableJobs.size()) {
                            areAllSelected = false;

                            // Each selected id is matched by a linear scan of availableJobs; the
                            // first match wins and an id with no matching job is dropped.
                            for (String selectorId : selectedIds) {

                                for (BusinessUnitJob job : availableJobs) {
                                    if (job.getSelectorId().equals(selectorId)) {
                                        idList.add(job.entityId);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    args.putStringArrayList("selected_list", idList);
                    args.putBoolean("all_selected_sist", areAllSelected);
                    callback.restoreState(args);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem next = menu.findItem(android.R.id.button2);
        if (next == null) {
            // The menu may lack the item; add it here.
            addNextMenuItem(menu);
            next = menu.findItem(android.R.id.button2);
        }
        next.setEnabled(hasSelection());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (recyclerView != null) {
            SelectJobAdapter adapter = (SelectJobAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                ArrayList<String> selectedIds = adapter.getSelectedIds();
                outState.putStringArrayList("currently_selected_items_tag", selectedIds);
                // Compares against the adapter's source count, while submit compares against
                // availableJobs; a true flag lets onViewCreated rebuild the full selection instead
                // of reading the saved list.
                boolean allSelected = selectedIds.size() == adapter.getSourceCount();
                outState.putBoolean("are_all_items_selected_tag", allSelected);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        ArrayList<String> selectedJobIds;
        if (savedInstanceState != null) {
            // If all jobs were selected when state was saved, every available job's selector id is
            // used; otherwise the saved list, which is null if no adapter existed then.
            if (savedInstanceState.getBoolean("are_all_items_selected_tag")) {
                selectedJobIds = new ArrayList<>();
                for (BusinessUnitJob job : availableJobs) {
                    selectedJobIds.add(job.getSelectorId());
                }
            } else {
                selectedJobIds = savedInstanceState.getStringArrayList("currently_selected_items_tag");
            }
        } else {
            // First creation starts from the ids given to newInstance, already expanded to every
            // job when all were selected.
            selectedJobIds = originalSelectedIds;
        }
        // A null list shows a count of zero, which hides the label.
        showSelectionCount(selectedJobIds != null ? selectedJobIds.size() : 0);
        // The adapter is built before super.onViewCreated. bindViews attaches adapter only
        // when it is non-null.
        adapter = new SelectJobAdapter(getContext(), availableJobs, selectedJobIds, this, restoreSearchText(savedInstanceState), savedInstanceState);
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        if (recyclerView != null) {
            // The column count is shared by the layout manager and the divider decoration so the
            // dividers line up with the columns.
            int columnsCount = getContext().getResources().getInteger(R.integer.job_applications_select_jobs_columns_count);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnsCount, RecyclerView.VERTICAL, false));
            recyclerView.addItemDecoration(new GridDividerDecoration(getContext(), getResources().getDimensionPixelOffset(R.dimen.container_padding), columnsCount));
            if (adapter != null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Nothing is refreshed, so no last-refresh time is shown and no date is given.
     */
    @Override
    protected boolean shouldShowLastRefresh() { return false; }
    @Override
    protected Date getRefreshDate() { return null; }

    @Override
    public void setRefreshing(boolean pullToRefresh) {}

    /**
     * Nothing is loaded, so there is no data to release.
     */
    @Override
    public void releaseData() {}
}
