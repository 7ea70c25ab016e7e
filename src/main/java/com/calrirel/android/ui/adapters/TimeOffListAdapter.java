/*
 * Lists time-off requests grouped under day-span headers. buildItems inserts a null row before
 * each request whose formatted day span differs from the previous one's, and getView draws each
 * null as a header labelled with the next request's span. A request row shows a day count, an
 * all-day label or a time range, depending on how its dates are classified, plus a status icon;
 * the business-unit name is shown only when the session has distinct entries. The listener hears
 * the row count once, during construction.
 */
package com.calrirel.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.actions.TimeOff;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.DateHelper.DayType;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.ListItemIcon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeOffListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    
    private ListItemActionListener listener;
    /**
     * null rows are headers, and each one is followed by a request row.
     */
    private final List<TimeOffRow> items;
    private final int headerLayoutId, itemLayoutId;
    
    /**
     * Read once at construction, so a session change needs a new adapter.
     */
    private final boolean showNames;
    
    private static class NoOpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) { }
    }
    
    /**
     * Setting a listener on the header text makes it clickable, so taps are handled there and do
     * nothing.
     */
    private final View.OnClickListener headerClickListener = new NoOpClickListener();
    
    public TimeOffListAdapter(Collection<TimeOff> excuses, ListItemActionListener listener) {
        // The listener must be set before buildItems, because buildItems reports the row count to
        // it.
        this.listener = listener;
        // A null collection is treated as empty, which gives no rows and a reported count of 0.
        items = buildItems(excuses == null ? new ArrayList<TimeOff>() : excuses);

        inflater = (LayoutInflater)PmApplication.getInstance().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        
        itemLayoutId = R.layout.time_offs_list_item;
        headerLayoutId = R.layout.list_header;
        
        showNames = PmApplication.getSessionData().hasDistinctEntries();
    }
    
    /**
     * Compares the formatted display text, so grouping follows what the header shows.
     */
    private static boolean isSameTitle(TimeOff t1, TimeOff t2) {
        return DateTimeFormats.formatItemDaySpan(t1).compareTo(
                DateTimeFormats.formatItemDaySpan(t2)) == 0;
    }
    
    /**
     * Uses the collection's iteration order and groups only adjacent requests: spans A, A, B give
     * [null, A1, A2, null, B], and five rows are reported.
     */
    private List<TimeOffRow> buildItems(Collection<TimeOff> excuses) {
        List<TimeOffRow> result = new ArrayList<>();

        if(!excuses.isEmpty()){
            TimeOff previous = null;
            for (TimeOff to : excuses) {
                if (previous == null || !isSameTitle(to, previous)) {
                    result.add(null); // header
                }

                TimeOffRow row = new TimeOffRow();
                row.request = to;
                result.add(row);
                
                previous = to;
            }
        }

        // The count reported includes header rows.
        if (listener != null) {
            listener.onListReady(result.size());
        }
        return result;
    }
    
    /**
     * Skips header rows and returns the first request row, or null if there is none.
     */
    public OptionalText findFirstItem() {
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                OptionalText item = items.get(i);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns -1 when there are no rows; otherwise the result is 1, because index 0 is always a
     * header.
     */
    public int findFirstItemIndex() {
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                OptionalText item = items.get(i);
                if (item != null) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    /**
     * Replacing the listener later does not report the row count again.
     */
    public void setListener(ListItemActionListener listener) {
        this.listener = listener;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Its title is the request's selector id, or null when it has no request.
     */
    public static class TimeOffRow extends OptionalText{
        public TimeOff request;

        @Override
        public String getTitle() {
            return request != null ? request.getSelectorId() : null;
        }
    }
    
    /**
     * title and position are set again on every bind, so they always describe the request the row
     * now shows.
     */
    public static class TimeOffHolder implements Titled{
        public String title;
        public int position;
        
        public ListItemIcon icon;
        public TextView nameView;
        public LinearLayout daysArea;
        public TextView detailsView;
        
        public TimeOff timeOff;
        
        @Override
        public String getTitle() {
            return title;
        }
    }
    
    protected static class TimeOffHeaderHolder {
        public TextView titleView;
        public TextView labelView;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        TimeOffRow time = items.get(position);
        
        if (time == null) {
            TimeOffHeaderHolder holder = 
                    (row != null && !(row.getTag() instanceof TimeOffHolder)) ?
                            (TimeOffHeaderHolder)row.getTag() : new TimeOffHeaderHolder();

            if (row == null || !(row.getTag() instanceof TimeOffHeaderHolder)){
                row = inflater.inflate(headerLayoutId, null);
                holder.titleView = (TextView)row.findViewById(R.id.list_header_text);
                // Headers have one text view, so the label and the title are the same view.
                holder.labelView = holder.titleView;
                
                holder.labelView.setOnClickListener(headerClickListener);
                row.setTag(holder);
            }
            
            // The row after a header is always a request, and its day span is the header text.
            String cap = DateTimeFormats.formatItemDaySpan(items.get(position + 1).request);
            holder.titleView.setText(cap);
        } else {
            TimeOffHolder holder = 
                    (row != null && !(row.getTag() instanceof TimeOffHeaderHolder)) ?
                            (TimeOffHolder)row.getTag() : new TimeOffHolder();
                            
            if (row == null || !(row.getTag() instanceof TimeOffHolder)){
                row = inflater.inflate(itemLayoutId, null);
                holder.icon = (ListItemIcon)row.findViewById(R.id.icon_layout);
                holder.nameView = (TextView)row.findViewById(R.id.name);
                
                // Set only when the row is inflated, which is enough because showNames never
                // changes for this adapter.
                if (showNames) {
                    holder.nameView.setTypeface(ViewUtils.regularTypeface);
                }
                
                holder.daysArea = (LinearLayout)row.findViewById(R.id.days_number_area);
                
                holder.detailsView = (TextView)row.findViewById(R.id.details);
                row.setTag(holder);
            }
            
            TimeOff request = time.request;
            holder.title = request.getSelectorId();
            holder.position = position;
            if (showNames) {
                holder.nameView.setText(request.getBusinessUnitName());
                holder.nameView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setVisibility(View.GONE);
            }
            
            TimeZone tz = request.getTimeZone();
            DayType dayType = DateHelper.classifyDayRange(
                    request.getStartDate(), request.getEndDate(), tz);
            
            
            // A multi-day all-day request shows a day count in the badge, formatted in the default
            // locale; the badge view is looked up on every bind instead of being kept in the
            // holder.
            if (dayType == DayType.ALL_DAY_MULTIPLE_DAYS) {
                int days = DateHelper.daysBetween(
                        request.getStartDate(), request.getEndDate(), tz);
                ((TextView)row.findViewById(R.id.badge_area))
                        .setText(String.format(Locale.getDefault(), "%d", days));
                holder.daysArea.setVisibility(View.VISIBLE);
                holder.detailsView.setVisibility(View.GONE);
                
            } else if (dayType == DayType.ALL_DAY_SINGLE_DAY) {
                holder.daysArea.setVisibility(View.GONE);
                holder.detailsView.setText(R.string.time_off_all_day);
                holder.detailsView.setVisibility(View.VISIBLE);
            } else {
                holder.daysArea.setVisibility(View.GONE);
                holder.detailsView.setText(DateTimeFormats.formatItemTimeRange(request));
                holder.detailsView.setVisibility(View.VISIBLE);
            }
            
            holder.timeOff = request;
            // Rescind and ApprovedAndRescind use the same icon as ManagerApprove.
            switch(request.getStatus()){
            case Pending:
                holder.icon.setIcon(R.drawable.icon_pending);
                break;
            case ManagerApprove:
                holder.icon.setIcon(R.drawable.icon_approved_accepted);
                break;
            case ManagerDecline:
                holder.icon.setIcon(R.drawable.icon_denied_declined);
                break;
            case Rescind:
            case ApprovedAndRescind:
                holder.icon.setIcon(R.drawable.icon_approved_accepted);
                break;
            default:
                break;
            }
        }
        return row;
    }
   
}
