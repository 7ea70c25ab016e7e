/*
 * Shows DisplayEntity items through the SectionedListAdapter base class. Each source entity is
 * wrapped by createRow in an EmployeeInfoItem, and the constructor builds and publishes the rows
 * straight away. Binding checks the row at the selected position and tags the row view with its
 * item. A click first records the selection and then passes the clicked view to the
 * ListItemActionListener. Search matches nothing, because no search fields are declared or filled.
 */
package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.ui.adapters.models.DisplayEntity;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;

import java.util.List;

public class EmployeeInfoListAdapter extends SectionedListAdapter<DisplayEntity, EmployeeInfoListAdapter.EmployeeInfoViewHolder> {

    public EmployeeInfoListAdapter(final Context context, final List<DisplayEntity> sections,
                                   final ListItemActionListener listener, final String initialSectionId,
                                   final Bundle savedInstanceState) {

        super(context, sections, listener, initialSectionId, savedInstanceState);
        init();

        // Rows are built and published as soon as the base constructor returns, so display items
        // exist before the adapter is first bound.
        List<? extends OptionalText> items = rebuildRows(true);
        publishDisplayItems(items);
    }

    private void init() {
    }

    @Override
    protected boolean hasItemWithId(final String id) {
        List<DisplayEntity> items = getSourceItems();
        if (items != null) {
            for (DisplayEntity item : items) {
                if (item.entityId.equals(id))
                    return true;
            }
        }

        return false;
    }

    @Override
    protected List<? extends OptionalText> buildRows(final List<DisplayEntity> displaySections, boolean triggerFilter) {
        init();

        return super.buildRows(displaySections, triggerFilter);
    }

    @Override
    public void onBindViewHolder(final EmployeeInfoViewHolder holder, final int position) {
        // The cast below relies on the display item at this position being an EmployeeInfoItem,
        // which is what createRow produces.
        super.onBindViewHolder(holder, position);

        final EmployeeInfoItem item = (EmployeeInfoItem) getDisplayItems().get(position);
        // The check state is recomputed on every bind so that a recycled row does not keep the
        // check from the item it showed before.
        final boolean isSelected = position == getSelectedPosition();

        ((CheckableRelativeLayout) (holder.itemView)).setChecked(isSelected);
        // The tag lets whoever receives the clicked view in onListItemContentClicked read the item
        // back from it.
        holder.itemView.setTag(item);
        // The click reads holder.getAdapterPosition() when the click happens instead of using the
        // bound position, because rows can move after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //noinspection ResourceType
                onItemSelected(holder.getAdapterPosition());
                // The listener is read at click time, so a listener assigned after binding still
                // gets the click.
                ListItemActionListener sectionSelectionListener = EmployeeInfoListAdapter.this.listener;
                if (null != sectionSelectionListener) {
                    sectionSelectionListener.onListItemContentClicked(v);
                }
            }
        });

        holder.nameView.setText(item.entity.label);
        // Each name view gets a transition name taken from its item's display text, which ties it
        // to a matching view in a shared-element transition.
        androidx.core.view.ViewCompat.setTransitionName(holder.nameView, item.getDisplayText());
    }

    @Override
    protected void fillSearchFields(OptionalText item, String[] fields) {
        // we won't search anyway
    }

    @Override
    protected int searchFieldCount() {
        // Zero fields together with the empty fillSearchFields give the search nothing to match
        // against.
        return 0;
    }

    @Override
    public EmployeeInfoViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View itemRow = inflater.inflate(R.layout.employee_edit_info_list_item, parent, false);
        return new EmployeeInfoViewHolder(itemRow);
    }

    @Override
    protected EmployeeInfoItem createRow(final DisplayEntity contact) {
        EmployeeInfoItem ret = new EmployeeInfoItem();
        ret.entity = contact;
        return ret;
    }

    public static class EmployeeInfoViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;

        public EmployeeInfoViewHolder(final View itemView) {
            super(itemView);
            itemView.setClickable(true);
            this.nameView = itemView.findViewById(R.id.name);
        }
    }

    public static class EmployeeInfoItem extends OptionalText {
        public DisplayEntity entity;

        @Override
        public String getTitle() {
            // The title is the entity id, or null when no entity is attached.
            return entity != null ? entity.entityId : null;
        }
    }
}
