/*
 * Lists items of any type in a filterable popup, each shown by a label, and draws the item whose
 * key matches the current job id bold with a check mark. That job id comes from the employee or
 * manager context, depending on manager mode, and is read at construction and in
 * notifyDataSetChanged. Subclasses supply getKey and getLabel. Filtering builds new copies into
 * visibleItems, which backs getCount, getItem and getView, while allItems keeps the full list.
 */
package com.calrirel.android.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.session.UserContextManager;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Implements popup list for selecting context.
 */
public abstract class TitledArrayAdapter<C> extends BaseAdapter implements Filterable {

    private final LayoutInflater inflater;
    /**
     * Stored as given rather than copied, so copyAll snapshots whatever the caller's list holds at
     * that moment.
     */
    private final List<C> allItems;
    /**
     * The last filter text applied, updated by filterItems and compared in performFiltering.
     */
    private String query = TextUtils2.nullToEmpty(null);
    private List<C> visibleItems;
    private String selectedKey;

    protected abstract String getLabel(C item);

    protected abstract String getKey(C item);

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread.
     */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Narrowing the previous query only needs to filter the visible items
            String constraintText = (constraint == null ? "" : constraint.toString());
            // After "ca", typing "cat" filters only the visible items; changing to "co" or
            // clearing the text restarts from all items.
            List<C> newValues = (constraintText.startsWith(query)
                    ? new ArrayList<C>(visibleItems)
                    : copyAll());

            filterItems(newValues, constraintText);

            results.count = newValues.size();
            results.values = newValues;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // This only replaces the old copy. When the results carry no list, the adapter is left
            // empty.
            if (results.values != null) {
                @SuppressWarnings("unchecked")
                List<C> newValues = (List<C>)results.values;
                visibleItems = newValues;
            }
            else {
                visibleItems = new ArrayList<C>();
            }

            // Calls BaseAdapter's notify directly, since this class's override would reset
            // visibleItems to all items.
            TitledArrayAdapter.super.notifyDataSetChanged();
        }
    };

    /**
     * Removes items whose label lacks the query, ignoring case in the default locale; null items
     * and null labels stay, and an empty query keeps everything.
     */
    private void filterItems(List<C> newValues, String constraint) {
        this.query = constraint;

        if (query != null && !query.isEmpty()) {
            String loweredQuery = this.query.toLowerCase(Locale.getDefault());

            ListIterator<C> iter = newValues.listIterator();
            while (iter.hasNext()) {
                final C item = iter.next();

                if (item != null) {
                    final String name = getLabel(item);

                    if (name != null) {
                        if (!name.toLowerCase(Locale.getDefault()).contains(loweredQuery)) {
                            iter.remove();
                        }
                    }
                }
            }
        }
    }

    private List<C> copyAll() {
        return copyList(this.allItems);
    }

    private List<C> copyList(List<C> fromList) {
        List<C> toList = new ArrayList<>();

        for (int ii = 0; ii < fromList.size(); ii += 1) {
            toList.add(fromList.get(ii));
        }

        return toList;
    }

    protected TitledArrayAdapter(Context context, List<C> items) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedKey = (!UserContextManager.getInstance().isManagerMode()
                ? UserContextManager.getEmployeeContext().getJobId()
                : UserContextManager.getManagerContext().getJobId());

        // A null list becomes an empty one, so getCount is 0.
        this.allItems = (items == null ? new ArrayList<C>() : items);
        this.visibleItems = copyAll();
    }

    @Override
    public int getCount() {
        return this.visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    @Override
    public Object getItem(int position) {
        return this.visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        C item = this.visibleItems.get(position);

        // Initialise the layout
        if (view == null) {
            view = inflater.inflate(R.layout.popup_list_item, parent, false);
        }

        // Set the content
        if (this.selectedKey != null && this.selectedKey.equals(getKey(item))) {
            TextView tv = (TextView) view;

            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_mark_orange, 0);
            tv.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(String.valueOf(getLabel(item))) + "</b>"));
        }
        else {
            TextView tv = (TextView) view;

            // Clears the check mark a recycled view may still carry.
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv.setText(getLabel(item));
        }

        // The tag holds the item, so click handlers can read it from the view.
        view.setTag(item);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rereads the selected key and resets visibleItems to all items, dropping any filter,
        // while query keeps its last value.
        this.selectedKey = (!UserContextManager.getInstance().isManagerMode()
                ? UserContextManager.getEmployeeContext().getJobId()
                : UserContextManager.getManagerContext().getJobId());
        this.visibleItems = copyAll();

        super.notifyDataSetChanged();
    }
}
