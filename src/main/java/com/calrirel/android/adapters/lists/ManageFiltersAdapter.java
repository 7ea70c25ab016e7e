/*
 * Lists saved job application filters, each with its description and a coloured edit indicator,
 * and tracks one selected row. createRow resolves the indicator colour from the filter's sortOrder
 * through FilterColors. onBindViewHolder tints a fresh copy of the indicator with that colour and
 * checks the row whose position equals getSelectedPosition(). Taps select the row and report it to
 * the listener, and moveSelection keeps the selection on a row that has been moved to a new
 * position.
 */
package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.ManagerJobApplicationFilter;
import com.calrirel.android.datamodel2.managerjobapplications.FilterColors;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;

import java.util.List;

public class ManageFiltersAdapter extends SectionedListAdapter<ManagerJobApplicationFilter, ManageFiltersAdapter.FilterViewHolder> {

    public ManageFiltersAdapter(Context context, List<ManagerJobApplicationFilter> filters, ListItemActionListener listener, String loadMoreItemId, Bundle savedStateToRestore) {
        super(context, filters, listener, loadMoreItemId, savedStateToRestore);
        // Rows are built and published here, after the superclass has been set up.
        publishDisplayItems(rebuildRows(true));
    }

    @Override
    protected boolean hasItemWithId(String id) {
        List<ManagerJobApplicationFilter> sourceItems = getSourceItems();
        if (sourceItems != null) {
            for (ManagerJobApplicationFilter f : sourceItems) {
                // Matches on entityId, the same value FilterItem.getTitle returns.
                if (f.entityId.equals(id)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void fillSearchFields(OptionalText item, String[] keys) {
        // not needed, there is no search field
    }

    @Override
    protected int searchFieldCount() {
        return 0;
    }

    public void moveSelection(int from, int to) {
        // The selection follows the moved row; after a move from 2 to 0, position 0 is the
        // selected one.
        onItemSelected(to);
        notifyItemMoved(from, to);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        final FilterItem item = (FilterItem) getDisplayItems().get(position);
        holder.itemView.setTag(item);
        boolean selected = position == getSelectedPosition();
        ((CheckableRelativeLayout) holder.itemView).setChecked(selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = holder.getAdapterPosition();
                // A tap on a row that currently has no adapter position is ignored.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                onItemSelected(pos);
                if (listener != null) {
                    // The content click is reported before the open. The open carries the filter's
                    // entityId as its title and no extras.
                    listener.onListItemContentClicked(holder.itemView);
                    FilterItem selectedItem = (FilterItem) getDisplayItems().get(pos);
                    listener.onListItemOpened(selectedItem.getTitle(), null);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemSelected(holder.getAdapterPosition());
                if (listener != null) {
                    listener.onListItemContentClicked(holder.itemView);
                }
                // Returning false leaves the long press unconsumed, so other long-click handling
                // on the view still runs.
                return false;
            }
        });

        holder.nameView.setText(item.filter.description);
        // mutate gives this row its own drawable state, so tinting it does not recolour indicators
        // on other rows loaded from the same resource.
        Drawable d = androidx.core.content.ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.edit_list_indicator).mutate();
        d = androidx.core.graphics.drawable.DrawableCompat.wrap(d);
        androidx.core.graphics.drawable.DrawableCompat.setTint(d, item.indicatorColor);
        holder.indicatorView.setImageDrawable(d);
        super.onBindViewHolder(holder, position);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(inflater.inflate(R.layout.manager_job_applications_manage_filters_list_item, parent, false));
    }

    @Override
    protected OptionalText createRow(ManagerJobApplicationFilter model) {
        FilterItem item = new FilterItem();
        item.filter = model;
        Context context = PmApplication.getInstance().getApplicationContext();
        // The colour depends only on sortOrder, so filters with the same sortOrder share a colour.
        // It is resolved once when rows are built, not on each bind.
        int colorId = FilterColors.colorFor(model.sortOrder);
        int color = androidx.core.content.ContextCompat.getColor(context, colorId);
        item.indicatorColor = color;

        return item;
    }

    /* Custom view holder which provides access to the list item views */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {

        final TextView nameView;
        final ImageView indicatorView;

        public FilterViewHolder(View v) {
            super(v);
            super.itemView.setClickable(true);
            nameView = (TextView) v.findViewById(R.id.name);
            indicatorView = (ImageView) v.findViewById(R.id.edit_indicator_view);
        }
    }

    /* List item data model kept by the adapter */
    public static class FilterItem extends OptionalText {

        public ManagerJobApplicationFilter filter;
        /**
         * A resolved colour value from ContextCompat.getColor, not a resource id.
         */
        public int indicatorColor;

        @Override
        public String getTitle() {
            return filter.entityId == null ? null : filter.entityId;
        }
    }
}
