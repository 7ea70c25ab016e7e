/*
 * Lists business unit jobs as checkbox rows, with an extra first row that stands for all jobs
 * whenever no filter text is entered. Rows are searched by lowercased job title. A job row counts
 * as selected when indexOfSelection finds its entityId. Because of the extra row, display
 * positions are shifted by one against getDisplayItems() while the filter is empty, and
 * onBindViewHolder applies that offset.
 */
package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.businessunitdata.BusinessUnitJob;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class SelectJobAdapter extends SelectableAdapter<BusinessUnitJob, SelectJobAdapter.JobViewHolder> {

    private String allLabel;

    public SelectJobAdapter(Context context, List<BusinessUnitJob> allItems, Collection<String> selectedItemIds, ListItemActionListener listener, String loadMoreItemId, Bundle savedStateToRestore) {
        super(context, allItems, selectedItemIds, listener, loadMoreItemId, true, savedStateToRestore);
    }

    @Override
    protected void initialize(Context context) {
        // The label carries the total source count; for example, with 12 jobs the all_with_count
        // string is formatted with 12.
        allLabel = context.getString(R.string.all_with_count, getSourceCount());
    }

    @Override
    protected int searchFieldCount() {
        // One search field, filled at index 0 by fillSearchFields.
        return 1;
    }

    @Override
    protected void fillSearchFields(OptionalText item, String[] fields) {
        // The job title is lowercased with the default locale and is the only text searched.
        fields[0] = ((BusinessUnitJobItem)item).job.jobTitle.toLowerCase(Locale.getDefault());
    }

    @Override
    protected boolean hasItemWithId(String id) {
        List<BusinessUnitJob> sourceItems = getSourceItems();
        if (sourceItems != null) {
            for (BusinessUnitJob j : sourceItems) {
                // Matches on getSelectorId, while the selection state in onBindViewHolder is
                // looked up by entityId.
                if (j.getSelectorId().equals(id)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onBindViewHolder(JobViewHolder holder, int position) {

        // Without filter text the first row selects all jobs

        if (getFilterText().isEmpty() && position == 0) {
            // The all row shows isAllSelected and has no item tag. It uses the shared
            // clickListener instead of a SelectionClickListener.
            boolean selected = isAllSelected();
            holder.itemView.setSelected(selected);
            ((CheckableRelativeLayout)holder.itemView).setChecked(selected);
            holder.itemView.setTag(null);
            holder.itemView.setOnClickListener(clickListener);

            holder.checkBox.setChecked(selected);
            holder.checkBox.setText(allLabel);

            return;
        }

        // Normal job list item

        final BusinessUnitJobItem item = (BusinessUnitJobItem) getDisplayItems().get(getFilterText().isEmpty() ? position - 1 : position);
        boolean selected = indexOfSelection(item.getTitle()) != -1;
        holder.itemView.setSelected(selected);
        ((CheckableRelativeLayout)holder.itemView).setChecked(selected);
        holder.itemView.setTag(item);

        // The listener gets the raw adapter position, which still includes the offset for the all
        // row.
        holder.itemView.setOnClickListener(new SelectionClickListener(position));

        holder.checkBox.setChecked(selected);
        holder.checkBox.setText(item.job.jobTitle);
    }

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 uses the bold layout; every other type uses the regular one.
        if (viewType == 1) {
            return new JobViewHolder(inflater.inflate(R.layout.manager_job_applications_select_job_list_item_bold, parent, false));
        } else {
            return new JobViewHolder(inflater.inflate(R.layout.manager_job_applications_select_job_list_item, parent, false));
        }
    }

    @Override
    protected OptionalText createRow(BusinessUnitJob model) {
        BusinessUnitJobItem item = new BusinessUnitJobItem();
        item.job = model;
        return item;
    }

    public static class BusinessUnitJobItem extends OptionalText {

        public BusinessUnitJob job;

        @Override
        public String getTitle() {
            // entityId is the key indexOfSelection looks up; the title is null when no job is set.
            return job != null ? job.entityId : null;
        }
    }


    /* Custom view holder which provides access to the list item views */
    public static class JobViewHolder extends RecyclerView.ViewHolder {

        final CheckBox checkBox;

        public JobViewHolder(View v) {
            super(v);
            super.itemView.setClickable(true);
            checkBox = (CheckBox) v.findViewById(R.id.job_title_check_box);
        }
    }
}
