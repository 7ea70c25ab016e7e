/*
 * Lists the business units passed in as arguments in a searchable grid and reports the one tapped
 * to a BundleRestoreListener. onAttach reads the list, and onViewCreated builds a
 * SelectLocationAdapter from it with any restored search text. bindViews then lays the inherited
 * recycler view out as a grid with dividers. The refresh hooks do nothing or return null or false,
 * since the list comes only from the arguments.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.FilterableAdapter;
import com.calrirel.android.adapters.lists.SelectLocationAdapter;
import com.calrirel.android.ui.callbacks.BundleRestoreListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.decoration.GridDividerDecoration;
import com.calrirel.android.ui.adapters.models.SelectableBusinessUnit;
import com.calrirel.android.ui.fragments.manager2.BaseListFragment;
import com.calrirel.android.ui.util.ViewUtils;

import java.util.ArrayList;
import java.util.Date;

public class SelectLocationFragment extends BaseListFragment<SelectableBusinessUnit> {

    private ArrayList<SelectableBusinessUnit> businessUnits;
    private BundleRestoreListener             listener;

    public static SelectLocationFragment newInstance(ArrayList<SelectableBusinessUnit> businessUnits) {
        SelectLocationFragment fragment = new SelectLocationFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("available_items_tag", businessUnits);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onRefreshTick() {

    }

    @Override
    protected Date getRefreshDate() {
        return null;
    }

    @Override
    protected boolean shouldShowLastRefresh() {
        return false;
    }

    @Override
    public void setRefreshing(boolean visible) {

    }

    @Override
    protected int getHeaderTextId() {
        return R.id.collection_header_main_text;
    }

    @Override
    protected int getSubHeaderTextId() {
        return R.id.collection_header_secondary_text;
    }

    @Override
    protected int getHeaderContainerId() {
        return R.id.collection_header_view;
    }

    @Override
    public void onListItemOpened(String userTag, Bundle extras) {

    }

    @Override
    public void releaseData() {
        // Releasing data here only closes the keyboard opened for the search field.
        ViewUtils.hideKeyboard(getSearchAreaView());
    }

    @Override
    public void onListReady(int itemCount) {
        // Content is shown only when at least one item remains. At zero, the empty state uses
        // emptyTextResId set in onCreate.
        updateEmptyState(itemCount > 0, getSearchText());
        super.onListReady(itemCount);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle args = getArguments();
        // A missing list becomes an empty one, so the adapter gets a list and an empty grid shows
        // the no-locations text.
        businessUnits = args.getParcelableArrayList("available_items_tag");
        if (businessUnits == null) {
            businessUnits = new ArrayList<>();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the empty-list text and the header title and subtitle before the view is created.
        emptyTextResId = R.string.mgr_job_applications_no_locations;
        setHeaderTexts(getString(R.string.locations_picker_title), getString(R.string.select_alert_location));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.manager_job_applications_edit_alert_select_location_fragment, container, false);
    }

    @Override
    public void onListItemContentClicked(View source) {
        View rootView = getView();
        // Clicks are ignored once the view is gone.
        if (rootView == null) {
            return;
        }
        if (listener != null) {
            Bundle bundle = new Bundle();

            // The business unit id is the title of an OptionalText tag; with any other tag the
            // listener still receives an empty bundle.
            Object tag = source.getTag();
            if (tag instanceof OptionalText) {
                bundle.putString("business_unit_id", ((OptionalText) tag).getTitle());
            }

            listener.restoreState(bundle);
        }

        super.onListItemContentClicked(source);
    }

    @Override
    public void onViewCreated(View source, Bundle savedInstanceState) {
        // The adapter is created before super.onViewCreated so it already exists when the list is
        // set up. bindViews attaches only a non-null adapter.
        adapter = new SelectLocationAdapter(getContext(), businessUnits, this, restoreSearchText(savedInstanceState), savedInstanceState);

        super.onViewCreated(source, savedInstanceState);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        if (recyclerView != null) {
            // The column count comes from a resource, and the divider decoration uses the same
            // count with container padding as its spacing.
            int columns = getContext().getResources().getInteger(R.integer.job_applications_select_location_columns_count);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns, GridLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new GridDividerDecoration(getContext(), getResources().getDimensionPixelOffset(R.dimen.container_padding), columns));

            FilterableAdapter<SelectableBusinessUnit, ? extends RecyclerView.ViewHolder> adapter = this.adapter;
            if (adapter != null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    public void setListener(BundleRestoreListener listener) {
        this.listener = listener;
    }
}
