/*
 * Shows the milestone items for one day. The loader returns a MilestoneWindowResult, and
 * extractData wraps its items in a GroupedItems keyed by the window start formatted as a date
 * string. updateViews parses that string back for the day heading. It then builds a new
 * MilestonesTodayAdapter when there are items, or shows the empty view when there are none. The
 * fragment is passed to the adapter as its ListItemActionListener, and all of those callbacks are
 * empty here.
 */
package com.calrirel.android.ui.fragments.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.calendar.GroupedItems;
import com.calrirel.android.calendar.MilestoneWindowResult;
import com.calrirel.android.adapters.lists.MilestonesTodayAdapter;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.decoration.MainListDividerDecoration;
import com.calrirel.android.ui.loaders2.BaseLoaderController;
import com.calrirel.android.ui.loaders2.DateLoaderCallbacks;
import com.calrirel.android.ui.util.DateTimeFormats;

public class ManagerMilestonesCalendarDetailsFragment extends DataLoadFragment<MilestoneWindowResult, GroupedItems> implements ListItemActionListener {

    private MilestonesTodayAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Shown in place of the list when the day has no items.
     */
    private View emptyView;

    /**
     * The id is optional; this class never reads it back.
     */
    public static ManagerMilestonesCalendarDetailsFragment newInstance(String id) {
        ManagerMilestonesCalendarDetailsFragment fragment = new ManagerMilestonesCalendarDetailsFragment();
        Bundle args = new Bundle();
        if (id != null) {
            args.putString("id", id);
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets a layout manager each time it runs and adds a divider decoration once per list. The adapter is attached
     * only if one exists.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new MainListDividerDecoration(ContextCompat.getDrawable(getContext(), R.drawable.recycler_view_divider), true, true));
        }
        // On the updateViews path a new adapter has just been assigned, so it is always attached
        // there.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The previous adapter has its avatars unbound before updateViews replaces it.
     */
    private void unbindAdapterAvatars() {
        if (adapter != null) {
            adapter.unbindAvatars();
        }
    }

    @Override
    protected BaseLoaderController<MilestoneWindowResult> createLoader() {
        // The loader delivers MilestoneWindowResult values, which extractData turns into
        // GroupedItems.
        return new DateLoaderCallbacks(this, 145, this);
    }

    @Override
    protected void updateViews(boolean showContent) {
        GroupedItems items = getData();
        if (items != null) {
            if (getView() != null) {
                // Runs before either branch replaces or clears the adapter, so the outgoing
                // adapter's avatars are always unbound.
                unbindAdapterAvatars();

                TextView dateView = getView().findViewById(R.id.day);
                // entityId is the string extractData produced with formatDateInZone, and it is
                // parsed back here. The heading is formatted with the year, month and day patterns
                // in that order.
                dateView.setText(DateTimeFormats.formatDateWithOrder(DateHelper.parseDateOnlyDefault(items.entityId), "yyyy", "MMMM", "d"));

                if (items.items != null && !items.items.isEmpty()) {
                    // A new adapter is built on every update, and this fragment is passed in as
                    // its listener.
                    adapter = new MilestonesTodayAdapter(getContext(), items.items, this, null, null, false, true);
                    setupRecyclerView();
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                else {
                    // The adapter field is dropped, and the RecyclerView is only hidden, not
                    // cleared.
                    adapter = null;
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            // When showContent is false, the content is revealed after the views are filled.
            if (!showContent) {
                setContentVisibleAnimated(true, false);
            }
        }
        else {
            setContentVisibleAnimated(false, false);
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        onViewReleased();
    }

    @Override
    protected GroupedItems extractData(MilestoneWindowResult window) {
        // Formats the window start with a null zone argument into the date key that updateViews
        // parses back.
        return new GroupedItems(DateHelper.formatDateInZone(window.windowStart, null), window.getItems());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manager_milestones_calendar_details_fragment, container, false);
        // These views are looked up once per inflated view and used on every updateViews call.
        recyclerView = view.findViewById(R.id.people_list);
        emptyView = view.findViewById(R.id.no_items_text_view);

        return view;
    }

    @Override
    public void onListItemContentClicked(View item) {

    }

    @Override
    public void onStatusMessage(String status) {
    }

    @Override
    public boolean isReloadable() {
        return false;
    }

    @Override
    public void onListActionWithData(String type, Bundle data) {

    }

    @Override
    public void onListReady(int position) {

    }

    @Override
    public void onListItemOpened(String id, Bundle data) {

    }

    @Override
    public void onListItemRemoved(String id) {

    }
}
