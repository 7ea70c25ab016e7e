/*
 * Turns action items into list rows and binds each row's title, optional business name and
 * description, blocking icon, due-date label and notice. Whenever rows are built, buildRows first
 * stores midnight UTC of the current day. createRow then uses that instant to turn each due date
 * into a relative label, and picks a fixed resource title for some item types. Binding compares
 * the same instant with the due date to pick the label color, so both steps use one cutoff per
 * rebuild. Each row is identified by its item's entity id as text.
 */
package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.actionitems.ActionItem;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActionItemAdapter extends SectionedListAdapter<ActionItem, ActionItemAdapter.ActionItemViewHolder> {
    /**
     * Colors are resolved once in the constructor, so binding does no resource lookups.
     */
    private final int negativeColor;
    private final int darkTextColor;
    /**
     * True when the session holds more than one business; only then is a row's business name
     * shown.
     */
    private final boolean multipleBusinesses;
    /**
     * Midnight UTC of the day the rows were last built. buildRows sets it, and createRow and
     * onBindViewHolder read it, so it must be set before any row is created.
     */
    private Date startOfToday;

    /**
     * Localized strings are loaded once. The day labels feed the relative due-date formatting, and
     * the titles replace the item's own title for types 5 to 9.
     */
    private final String blockingLabel;
    private final String yesterdayLabel;
    private final String todayLabel;
    private final String tomorrowLabel;
    private final String dueOnHardDateLabel;
    private final String backgroundCheckTitle;
    private final String i9Title;
    private final String taxCreditTitle;
    private final String pmTermsTitle;
    private final String franchiseTermsTitle;

    @Override
    public int firstItemIndex() {
        // Always reports index 0 as the first item, rather than scanning the displayed rows for
        // the first one that is not a separator.
        return 0;
    }

    @Override
    protected boolean hasItemWithId(String id) {
        // Scans all source items, whether filtered out or not, comparing the entity id as text; a
        // null id or a null list gives false.
        List<ActionItem> items = getSourceItems();
        if (items != null) {
            for (ActionItem item : items) {
                if (String.valueOf(item.entityId).equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected List<? extends OptionalText> buildRows(List<ActionItem> sourceItems, boolean triggerFilter) {
        // Cache the start of today for use when building rows
        prepareData();
        // Midnight is taken in UTC, the same zone passed to the relative-day formatter, so an item
        // due at 00:00 UTC today equals this cutoff exactly.
        Calendar dateCalendar = Calendar.getInstance(DateHelper.UTC);
        dateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        dateCalendar.set(Calendar.MINUTE, 0);
        dateCalendar.set(Calendar.SECOND, 0);
        dateCalendar.set(Calendar.MILLISECOND, 0);
        startOfToday = dateCalendar.getTime();
        // The cutoff is stored before delegating, because rows created during super.buildRows read
        // it.
        return super.buildRows(sourceItems, triggerFilter);
    }

    @Override
    public void onBindViewHolder(final ActionItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The cast relies on every displayed row being an ActionItemRow, as createRow produces.
        final ActionItemRow row = (ActionItemRow) getDisplayItems().get(position);
        boolean isSelected = (position == getSelectedPosition());

        ((CheckableRelativeLayout)holder.itemView).setChecked(isSelected);
        holder.itemView.setTag(row);
        // The handler reads getAdapterPosition when clicked rather than using the bound position,
        // since the row may have moved since it was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemSelected(holder.getAdapterPosition());
                if (listener != null) {
                    listener.onListItemContentClicked(view);
                }
            }
        });
        holder.titleView.setText(row.title);
        // The business name is hidden both when there is a single business and when the name is
        // null or empty.
        if (multipleBusinesses && !TextUtils2.nullToEmpty(row.item.businessName).isEmpty()) {
            holder.businessNameView.setText(row.item.businessName);
            holder.businessNameView.setVisibility(View.VISIBLE);
        } else {
            holder.businessNameView.setVisibility(View.GONE);
        }
        if (row.item.description != null && !row.item.description.isEmpty()) {
            holder.descriptionView.setText(row.item.description);
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionView.setVisibility(View.GONE);
        }
        // The blocking icon shows only for an unacknowledged item with a nonzero blocking status.
        holder.blockingIndicatorView.setVisibility(row.item.blockingStatus != 0 && row.item.acknowledgedDateTime == null ? View.VISIBLE : View.GONE);
        // Acknowledged items show no label. Unacknowledged blocking items show the blocking label
        // in the negative color. Otherwise a due date shows its relative label, and an item with
        // no due date shows nothing.
        if (row.item.acknowledgedDateTime == null) {
            if (row.item.blockingStatus != 0) {
                holder.dueDateView.setText(blockingLabel);
                holder.dueDateView.setTextColor(negativeColor);
                holder.dueDateView.setVisibility(View.VISIBLE);
            } else if(row.item.dueDate != null){
                holder.dueDateView.setText(row.dueLabel);
                int textColor;
                // A due date after today's UTC midnight gets dark text. A due date at or before it
                // gets the negative color; for example, 23:00 UTC yesterday.
                if (startOfToday.before(row.item.dueDate)) {
                    textColor = darkTextColor;
                } else {
                    textColor = negativeColor;
                }
                holder.dueDateView.setTextColor(textColor);
                holder.dueDateView.setVisibility(View.VISIBLE);
            } else {
                holder.dueDateView.setVisibility(View.GONE);
            }
        } else {
            holder.dueDateView.setVisibility(View.GONE);
        }
        // The notice follows the boolean blocking flag rather than blockingStatus, and shows when
        // that flag is false.
        holder.unsupportedNoticeView.setVisibility(row.item.blocking ? View.GONE : View.VISIBLE);
        androidx.core.view.ViewCompat.setTransitionName(holder.titleView, row.getDisplayText());
    }

    @Override
    public ActionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the view itself.
        View v = inflater.inflate(R.layout.action_items_list_item, parent, false);
        return new ActionItemViewHolder(v);
    }

    @Override
    protected ActionItemRow createRow(ActionItem item) {
        ActionItemRow row = new ActionItemRow();
        row.item = item;
        // The due time, the cutoff and the four labels are formatted in UTC. A null due date
        // leaves no label, and onBindViewHolder hides the label then as well.
        if (item.dueDate != null) {
            row.dueLabel = DateTimeFormats.formatRelativeDay(item.dueDate.getTime(), startOfToday.getTime(), yesterdayLabel, todayLabel, tomorrowLabel, dueOnHardDateLabel, DateHelper.UTC);
        } else {
            row.dueLabel = null;
        }
        // Types 5 to 9 take a fixed localized title; any other type shows the item's own title.
        switch (item.type) {
            case 5:
                row.title = backgroundCheckTitle;
                break;
            case 6:
                row.title = i9Title;
                break;
            case 7:
                row.title = taxCreditTitle;
                break;
            case 8:
                row.title = pmTermsTitle;
                break;
            case 9:
                row.title = franchiseTermsTitle;
                break;
            default:
                row.title = item.title;
                break;
        }
        return row;
    }

    @Override
    protected void fillSearchFields(OptionalText row, String[] fields) {

    }

    @Override
    protected int searchFieldCount() {
        return 0;
    }

    private void prepareData() {

    }

    public ActionItemAdapter(Context context, List<ActionItem> items, ListItemActionListener listener, String filterText, Bundle restoreView) {
        super(context, items, listener, filterText, restoreView);
        negativeColor = ContextCompat.getColor(context,R.color.negative);
        darkTextColor = ContextCompat.getColor(context,R.color.text_color_dark);
        // Read once into a final field, so this adapter keeps the business count it saw when it
        // was constructed.
        multipleBusinesses = PmApplication.getSessionData().businesses.size() > 1;
        blockingLabel = context.getString(R.string.blocking_action_item);
        yesterdayLabel = context.getString(R.string.yesterday);
        todayLabel = context.getString(R.string.today);
        tomorrowLabel = context.getString(R.string.tomorrow);
        dueOnHardDateLabel = context.getString(R.string.due_on_hard_date);
        backgroundCheckTitle = context.getString(R.string.action_item_title_5_background_check);
        i9Title = context.getString(R.string.action_item_title_6_i9);
        taxCreditTitle = context.getString(R.string.action_item_title_7_tax_credit);
        pmTermsTitle = context.getString(R.string.action_item_title_8_pm_terms_conditions);
        franchiseTermsTitle = context.getString(R.string.action_item_title_9_franchise_terms_conditions);
        prepareData();
        // The labels and titles above must be assigned before this line, because building rows
        // calls createRow, which reads them.
        publishDisplayItems(rebuildRows(true)); // build the row items once here and publish here
    }

    /**
     * A display row that holds the item, its resolved title and its relative due label.
     */
    public static class ActionItemRow extends OptionalText {
        public String title;
        public ActionItem item;
        public String dueLabel;
        @Override
        public String getTitle() {
            // Returns the entity id as text, not the display title, so it serves as the row's
            // identity, matching hasItemWithId; a row without an item gives null.
            return item != null ? String.valueOf(item.entityId) : null;
        }
    }

    public static class ActionItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView businessNameView;
        public final TextView descriptionView;
        public final TextView dueDateView;
        public final TextView unsupportedNoticeView;
        public final ImageView blockingIndicatorView;

        /**
         * Looks up the child views once per holder so binding only sets their contents. The root
         * is made clickable for the row click handler.
         */
        public ActionItemViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            titleView = (TextView)itemView.findViewById(R.id.title);
            businessNameView = (TextView)itemView.findViewById(R.id.business_name);
            descriptionView = (TextView)itemView.findViewById(R.id.description);
            dueDateView = (TextView)itemView.findViewById(R.id.due_date);
            unsupportedNoticeView = (TextView)itemView.findViewById(R.id.unsupported_notice);
            blockingIndicatorView = (ImageView)itemView.findViewById(R.id.blocking_indicator);
        }
    }

}
