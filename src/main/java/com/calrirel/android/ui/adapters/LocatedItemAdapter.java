/*
 * Shows feed messages as MessageListItemView rows, each with a delete button whose tag carries the
 * message's selector id. Each message becomes a LocatedItem, which gets the all-locations label
 * when the message spans more than one business unit. Rows are rebuilt from the same message list
 * in the constructor and on every notifyDataSetChanged. Each rebuild reports the row count through
 * onListReady when a callback is set, and a delete click reports the tagged id through
 * onListActionWithData.
 */
package com.calrirel.android.ui.adapters;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.ArrayList;
import java.util.List;

public class LocatedItemAdapter extends BaseAdapter {
    private final List<com.calrirel.android.feed.FeedItem> messages;
    /**
     * Replaced on each rebuild; getCount, getItem and getView all read from it.
     */
    private List<LocatedItem> rows;
    private final Resources resources;

    private ListItemActionListener callback;

    public static class LocatedItem extends OptionalText {
        public com.calrirel.android.feed.FeedItem message;
        public String locationsText;

        @Override
        public String getTitle() {
            return this.message != null ? this.message.getSelectorId() : null;
        }
    }

    public static class LocatedItemViewHolder implements Titled {
        public com.calrirel.android.feed.FeedItem message;
        com.calrirel.android.ui.widgets.MessageListItemView row;

        @Override
        public String getTitle() {
            return this.message != null ? this.message.getSelectorId() : null;
        }
    }

    /**
     * Resources and the callback are assigned before the first rebuild because buildRows reads
     * both. A null list is replaced by an empty one, so the adapter then starts with zero rows.
     */
    public LocatedItemAdapter(List<com.calrirel.android.feed.FeedItem> messages, ListItemActionListener callback) {
        super();
        this.resources = PmApplication.getInstance().getResources();
        this.messages = messages != null ? messages : new ArrayList<com.calrirel.android.feed.FeedItem>();
        this.callback = callback;
        this.rows = reloadRows(true);
    }

    private List<LocatedItem> buildRows(List<com.calrirel.android.feed.FeedItem> messages, boolean notifyCallback) {
        List<LocatedItem> rows = new ArrayList<>();

        final String allLocations = resources.getString(R.string.all_locations);
        for (int i = 0; i < messages.size(); i++) {
            LocatedItem row = new LocatedItem();
            row.message = messages.get(i);
            // Example: a message with two business unit ids gets the all-locations text; one with
            // one or zero ids gets null, and getView then hides the locations line.
            row.locationsText = row.message.getBusinessUnitIds().size() > 1 ? allLocations : null;
            rows.add(row);
        }

        // Skipped when notifyCallback is false; both callers of reloadRows pass true.
        if (callback != null && notifyCallback) callback.onListReady(rows.size());

        return rows;
    }

    /**
     * Forwards the message id stored as the delete button's tag. Clicks from other views, with
     * no callback, or with a non-String tag are ignored.
     */
    private final View.OnClickListener deleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() != R.id.delete_mark) return;
            if (LocatedItemAdapter.this.callback == null) return;
            Object taggedValue = v.getTag();
            if (taggedValue instanceof String) {
                LocatedItemAdapter.this.callback.onListActionWithData((String) taggedValue, null);
            }
        }

    };

    private List<LocatedItem> reloadRows(boolean notifyCallback) {
        return buildRows(this.messages, notifyCallback);
    }

    public int firstPosition() {
        // Returns 0 when there is at least one row, and -1 for an empty list.
        return this.rows != null && !this.rows.isEmpty() ? 0: -1;
    }

    @Override
    public int getCount() {
        return this.rows.size();
    }

    @Override
    public Object getItem(int position) {
        return this.rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        com.calrirel.android.feed.FeedItem message;
        LocatedItemViewHolder holder;
        LocatedItem row = this.rows.get(position);
        // New row views get the delete listener and a visible delete mark once; recycled views
        // keep them and are assumed to carry a LocatedItemViewHolder tag.
        if (convertView == null) {
            holder = new LocatedItemViewHolder();
            convertView = holder.row = new com.calrirel.android.ui.widgets.MessageListItemView(parent.getContext());
            holder.row.setDeleteButtonClickListener(deleteListener);
            holder.row.setDeleteMarkVisible(true);

            convertView.setTag(holder);
        } else holder = (LocatedItemViewHolder) convertView.getTag();

        // The holder's message is updated on every bind so its title matches the row now shown.
        message = holder.message = row.message;

        holder.row.setMessage(message.getText());
        // A null secondary text becomes empty, and the secondary line is shown only when that text
        // is non-empty.
        final String subjectEs = TextUtils2.nullToEmpty(message.getTextEs());
        holder.row.setSecondaryMessage(subjectEs);
        holder.row.setSecondaryVisible(!TextUtils.isEmpty(subjectEs));
        holder.row.setLocations(TextUtils2.nullToEmpty(row.locationsText));
        holder.row.setLocationsVisible(row.locationsText != null);
        holder.row.setCreationTime(DateTimeFormats.formatRelativeTime(message.getCreationDate(), resources, true, null));
        // deleteListener reads this tag back, and it is forwarded only because it is a String.
        holder.row.setDeleteButtonTag(message.getSelectorId());

        return convertView;
    }

    /**
     * Rows are rebuilt from the same messages list before observers are told. Edits made in
     * place to the caller's list therefore show up, and the callback fires on every rebuild.
     */
    @Override
    public void notifyDataSetChanged() {
        this.rows = reloadRows(true);
        super.notifyDataSetChanged();
    }
}
