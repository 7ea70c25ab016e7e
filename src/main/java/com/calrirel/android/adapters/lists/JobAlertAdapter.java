/*
 * Lists job application alerts, each with a title, a summary of the jobs it covers, and edit and
 * delete buttons. createRow builds a JobAlertItem whose summary is either the all-jobs label or a
 * comma-joined list of entity labels. onBindViewHolder reads these rows back by position and
 * routes taps on the row, the edit button and the delete button to the ListItemActionListener.
 * Which summaries are expanded is kept in expandedPositions, keyed by display position, and
 * saveState and restoreState carry it under the "expanded_indexes" key.
 */
package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.adapters.models.ManagerJobApplicationAlertView;
import com.calrirel.android.ui.util.PressFeedbackTouchListener;
import com.calrirel.android.ui.widgets.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

public class JobAlertAdapter extends SectionedListAdapter<ManagerJobApplicationAlertView, JobAlertAdapter.JobAlertViewHolder> {

    /**
     * Summary text for alerts that cover any job; createRow reads it, so it must be set before
     * rows are built.
     */
    private final String allJobsLabel;
    /**
     * Display positions whose summary is expanded. Only true values are stored; collapsing a row
     * deletes its key.
     */
    private SparseBooleanArray expandedPositions;

    public JobAlertAdapter(Context context, List<ManagerJobApplicationAlertView> alerts, ListItemActionListener listener,
                           String loadMoreItemId, Bundle savedStateToRestore) {
        super(context, alerts, listener, loadMoreItemId, savedStateToRestore);
        // The field has no initializer, so a set already created by restoreState while the
        // superclass constructor ran is kept. This only creates one when none exists yet.
        if (expandedPositions == null) {
            expandedPositions = new SparseBooleanArray();
        }

        allJobsLabel = context.getString(R.string.all_jobs);

        onItemSelected(-1);
        // Rows are rebuilt only after allJobsLabel is assigned; built earlier, createRow would
        // store a null summary for alerts covering any job.
        publishDisplayItems(rebuildRows(true));
    }

    @Override
    protected boolean hasItemWithId(String id) {
        List<ManagerJobApplicationAlertView> sourceItems = getSourceItems();
        if (sourceItems != null) {
            for (ManagerJobApplicationAlertView alert : sourceItems) {
                // Compares the alert's entityId, the same value JobAlertItem.getTitle returns.
                if (alert.alert.entityId.equals(id)) {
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

    @Override
    public void restoreState(Bundle restoreState) {
        if (restoreState != null) {
            ArrayList<Integer> indexes = restoreState.getIntegerArrayList("expanded_indexes");
            // A missing or empty list leaves the current set as it is rather than clearing it.
            if (indexes != null && !indexes.isEmpty()) {
                expandedPositions = new SparseBooleanArray();
                for (Integer i : indexes) {
                    expandedPositions.put(i, true);
                }
            }
        }

        // Makes sure the set exists even when nothing was restored, since saveState and
        // onBindViewHolder read it without a null check.
        if (expandedPositions == null) {
            expandedPositions = new SparseBooleanArray();
        }

        super.restoreState(restoreState);
    }

    @Override
    public Bundle saveState() {
        Bundle result = super.saveState();
        // A null result from the superclass is replaced with a fresh Bundle, so the expanded
        // positions can still be stored.
        if (result == null) {
            result = new Bundle();
        }

        ArrayList<Integer> indexes = new ArrayList<>();
        // Collects the keys whose value is true; for example, rows 0 and 3 expanded give the list
        // [0, 3].
        for (int i = 0; i < expandedPositions.size(); i++) {
            Integer key = expandedPositions.keyAt(i);
            if (expandedPositions.get(key, false)) {
                indexes.add(key);
            }
        }

        result.putIntegerArrayList("expanded_indexes", indexes);
        return result;
    }

    @Override
    public void onBindViewHolder(final JobAlertViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final JobAlertItem item = (JobAlertItem) getDisplayItems().get(position);
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onListItemContentClicked(holder.itemView);
                }
            }
        });

        // locationView shows the alert's title field.
        holder.locationView.setText(item.alert.title);

        holder.editButton.setOnTouchListener(new PressFeedbackTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts once, on finger release, and only when a listener is set. The row is looked
                // up by the holder's current position, so a rebound holder edits the right alert.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && listener != null) {
                    JobAlertItem clicked = (JobAlertItem) getDisplayItems().get(holder.getAdapterPosition());
                    Bundle extras = new Bundle();
                    extras.putParcelable("alert", clicked.alert);
                    listener.onListItemOpened(clicked.getTitle(), extras);
                }
                // Returning the superclass result keeps PressFeedbackTouchListener's press
                // feedback handling.
                return super.onTouch(v, event);
            }
        });
        holder.deleteButton.setOnTouchListener(new PressFeedbackTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && listener != null) {
                    JobAlertItem clicked = (JobAlertItem) getDisplayItems().get(holder.getAdapterPosition());
                    Bundle extras = new Bundle();
                    extras.putParcelable("alert", clicked.alert);
                    // Delete goes through onListActionWithData, while edit uses onListItemOpened;
                    // both pass the alert under "alert" and its entityId as the title.
                    listener.onListActionWithData(clicked.getTitle(), extras);
                }
                return super.onTouch(v, event);
            }
        });

        int itemCount = getDisplayItems().size();
        // A list with a single alert never collapses its summary.
        boolean isCollapsible = itemCount > 1;
        holder.expandView.setCollapsible(isCollapsible);
        // Collapsed unless this position was expanded; for example, with 3 rows and only position
        // 0 in expandedPositions, position 2 binds collapsed.
        boolean collapsed = isCollapsible && !expandedPositions.get(position, false);
        holder.expandView.setSummary(item.summary, collapsed);
        holder.expandView.setOnDisplayStateChangeListener(new ExpandableTextView.OnDisplayStateChangeListener() {
            @Override
            public void onDisplayStateChanged(TextView view, boolean expanded) {
                // The position is read when the state changes, and notifyItemChanged rebinds the
                // row so it picks up the stored state.
                int pos = holder.getAdapterPosition();
                if (expanded) {
                    expandedPositions.put(pos, true);
                } else {
                    expandedPositions.delete(pos);
                }
                notifyItemChanged(pos);
            }
        });
    }

    @Override
    public JobAlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new JobAlertViewHolder(inflater.inflate(R.layout.manager_job_applications_alerts_list_item, parent, false));
    }

    @Override
    protected OptionalText createRow(ManagerJobApplicationAlertView alert) {
        JobAlertItem res = new JobAlertItem();
        res.alert = alert;
        // Alerts that cover any job show allJobsLabel instead of listing entities.
        if (res.alert.alert.getAnyJobs()) {
            res.summary = allJobsLabel;
        } else {
            StringBuilder sb = new StringBuilder();
            // Labels are joined with ", "; for example, A, B and C give "A, B, C", and an empty
            // entity list gives an empty summary.
            for (int i = 0; i < alert.entities.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(alert.entities.get(i).label);
            }
            res.summary = sb.toString();
        }
        return res;
    }

    public static class JobAlertViewHolder extends RecyclerView.ViewHolder {

        final TextView locationView;
        final ImageButton editButton;
        final ImageButton deleteButton;
        final ExpandableTextView expandView;

        public JobAlertViewHolder(View itemView) {
            super(itemView);

            super.itemView.setClickable(true);
            locationView = (TextView) itemView.findViewById(R.id.location_name);
            editButton = (ImageButton) itemView.findViewById(R.id.edit_item_view);
            deleteButton = (ImageButton) itemView.findViewById(R.id.delete_item_view);
            expandView = (ExpandableTextView) itemView.findViewById(R.id.expand_text_view);
        }
    }

    public static class JobAlertItem extends OptionalText {

        public ManagerJobApplicationAlertView alert;
        public String summary;

        @Override
        public String getTitle() {
            // The title is the alert's entityId, which is passed to the listener with the edit and
            // delete actions.
            return alert.alert.entityId == null ? null : alert.alert.entityId;
        }
    }
}
