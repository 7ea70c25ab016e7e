/*
 * Lists selectable business units by label, searchable on the lowercased label. createRow wraps
 * each unit in a LocationItem, and onBindViewHolder shows its label and reports taps to the
 * listener. Row identity is the unit's entityId in both hasItemWithId and getTitle. The
 * constructor passes -1 to onItemSelected before publishing the rows.
 */
package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.adapters.models.SelectableBusinessUnit;

import java.util.List;
import java.util.Locale;

public class SelectLocationAdapter extends SectionedListAdapter<SelectableBusinessUnit, SelectLocationAdapter.LocationViewHolder> {

    public SelectLocationAdapter(Context context, List<SelectableBusinessUnit> items, ListItemActionListener listener, String loadMoreItemId, Bundle savedStateToRestore) {
        super(context, items, listener, loadMoreItemId, savedStateToRestore);
        onItemSelected(-1);
        publishDisplayItems(rebuildRows(true));
    }

    @Override
    protected void fillSearchFields(OptionalText item, String[] keys) {
        // Lowercased with the default locale; searchFieldCount returns 1 to match this single
        // slot.
        keys[0] = ((LocationItem)item).unit.label.toLowerCase(Locale.getDefault());
    }

    @Override
    protected boolean hasItemWithId(String id) {
        List<SelectableBusinessUnit> sourceItems = getSourceItems();
        if (sourceItems != null) {
            for (SelectableBusinessUnit u : sourceItems) {
                // Matches on entityId, the same value LocationItem.getTitle returns.
                if (u.entityId.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected int searchFieldCount() {
        return 1;
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        // Superclass binding runs first; this method then sets the tag, the click handling and the
        // label.
        super.onBindViewHolder(holder, position);

        final LocationItem item = (LocationItem) getDisplayItems().get(position);
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only reports the content click to the listener; this adapter does not
                // change the selection itself.
                if (listener != null) {
                    listener.onListItemContentClicked(holder.itemView);
                }
            }
        });

        holder.nameView.setText(item.unit.label);
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationViewHolder(inflater.inflate(R.layout.manager_job_applications_select_location_list_item, parent, false));
    }

    @Override
    protected OptionalText createRow(SelectableBusinessUnit model) {
        LocationItem item = new LocationItem();
        item.unit = model;
        return item;
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {

        final TextView nameView;

        public LocationViewHolder(View itemView) {
            super(itemView);

            super.itemView.setClickable(true);
            nameView = (TextView) itemView.findViewById(R.id.location_name);
        }
    }

    public static class LocationItem extends OptionalText {

        public SelectableBusinessUnit unit;

        @Override
        public String getTitle() {
            // Null when no unit is set.
            return unit != null ? unit.entityId : null;
        }
    }
}
