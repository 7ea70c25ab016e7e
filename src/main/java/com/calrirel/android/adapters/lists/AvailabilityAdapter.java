/*
 * Shows a list of availability days and highlights one selected row. Each day is wrapped in a
 * searchable row holder, and binding fills in its weekday, a status text and its note. The
 * constructor fixes today's UTC midnight once. Each bind then turns a range's second offsets into
 * times by adding them to that instant and formatting them in UTC. Filtering matches the weekday
 * name and, for business-unit days, the unit name. The selected position is kept here and redrawn
 * when it changes, and a click goes both to the selection and to the listener.
 */
package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeView;
import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityBusinessUnitDayView;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One row per availability day: the weekday, then "available", "not available" or the time
 * ranges, and the note. Rows are matched by the day's entity id.
 */
public class AvailabilityAdapter extends FilterableAdapter<AvailabilityDayView, AvailabilityAdapter.AvailabilityViewHolder> {

    /**
     * Names follow the default locale, so both display and search use the device language.
     */
    private final String[] weekdayNames = new DateFormatSymbols().getWeekdays();
    private final TimeZone timeZone = TimeZone.getTimeZone("UTC");
    /**
     * One calendar is reused by the constructor and by each bind; its time only means something
     * right after it was set.
     */
    private final Calendar calendar = Calendar.getInstance(timeZone, Locale.getDefault());
    /**
     * Fixed at construction; binding adds each range's offset to this instant, not to the current
     * day.
     */
    private final long dayStartMillis;
    private int selectedPosition = RecyclerView.NO_POSITION;

    public AvailabilityAdapter(Context context, List<AvailabilityDayView> items, ListItemActionListener listener,
                               String filterText, Bundle savedInstanceState) {
        super(context, items, listener, filterText, savedInstanceState);
        // Range offsets count from today's UTC midnight, as in the availabilities table.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        dayStartMillis = calendar.getTimeInMillis();
        // Runs last so the fields above are set before any rows are built and published.
        publishDisplayItems(rebuildRows(true));
    }

    @Override
    protected int searchFieldCount() {
        // Must match the number of slots fillSearchFields writes: the weekday name and the
        // business unit name.
        return 2;
    }

    @Override
    protected void fillSearchFields(OptionalText row, String[] fields) {
        // Terms are lowercased by the filter, so the fields are lowercased too.
        AvailabilityDayView dayView = ((AvailabilityItemHolder) row).dayView;
        // Example: dayOfWeek 0 reads weekdayNames[1], which is Sunday in an English locale. Slot 1
        // stays null for days that are not business unit days or that have no unit name.
        fields[0] = weekdayNames[dayView.dayOfWeek + 1].toLowerCase(Locale.getDefault());
        fields[1] = dayView instanceof EmpAvailabilityBusinessUnitDayView
                && ((EmpAvailabilityBusinessUnitDayView) dayView).businessUnitName != null
                ? ((EmpAvailabilityBusinessUnitDayView) dayView).businessUnitName.toLowerCase(Locale.getDefault()) : null;
    }

    @Override
    protected boolean hasItemWithId(String entityId) {
        // Checks the source items, not only the rows left by the filter; a null id never matches.
        for (AvailabilityDayView dayView : getSourceItems()) {
            if (entityId != null && entityId.equals(dayView.entityId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected OptionalText createRow(AvailabilityDayView item) {
        return new AvailabilityItemHolder(item);
    }

    @Override
    public void onItemSelected(int position) {
        // Both the old and the new row are redrawn so the highlight moves; NO_POSITION on either
        // side skips that redraw.
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous != RecyclerView.NO_POSITION) {
            notifyItemChanged(previous);
        }
        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position);
        }
    }

    @Override
    public AvailabilityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AvailabilityViewHolder(inflater.inflate(R.layout.availabilities_table_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final AvailabilityViewHolder holder, int position) {
        final AvailabilityItemHolder row = (AvailabilityItemHolder) getDisplayItems().get(position);
        final AvailabilityDayView item = row.dayView;
        // The tag lets the listener get the day back from the clicked view.
        holder.itemView.setTag(row);
        holder.itemView.setBackgroundResource(itemBackgroundRes);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, since the row may have moved since binding;
                // if the row is gone it is NO_POSITION and the selection is cleared.
                onItemSelected(holder.getAdapterPosition());
                if (listener != null) {
                    listener.onListItemContentClicked(v);
                }
            }
        });

        // getWeekdays() is indexed by Calendar day constants, with Sunday at 1.
        holder.dayView.setText(weekdayNames[item.dayOfWeek + 1]);

        // A day marked available shows that status even if allDayUnavailable is also set; only
        // days that are neither list their ranges.
        if (item.available) {
            holder.valuesView.setText(holder.itemView.getResources().getString(R.string.available_status));
        } else if (item.allDayUnavailable) {
            holder.valuesView.setText(holder.itemView.getResources().getString(R.string.not_available_status));
        } else {
            StringBuilder sb = new StringBuilder();
            if (item.timeRanges != null) {
                for (int i = 0; i < item.timeRanges.size(); i++) {
                    if (i > 0) {
                        sb.append(TextUtils2.LINE_SEPARATOR);
                    }
                    AvailabilityTimeRangeView range = item.timeRanges.get(i);
                    // Example: startTimeSeconds 32400 adds 32,400,000 ms to midnight, giving 09:00
                    // UTC; since formatting also uses UTC, the text reads 09:00 in any device
                    // zone.
                    calendar.setTimeInMillis(dayStartMillis + range.startTimeSeconds * 1000L);
                    Date start = calendar.getTime();
                    calendar.setTimeInMillis(dayStartMillis + range.endTimeSeconds * 1000L);
                    Date end = calendar.getTime();
                    sb.append(DateTimeFormats.formatDateRangeShort(start, end, timeZone, false, false));
                }
            }
            // A day with null or no ranges shows empty text.
            holder.valuesView.setText(sb);
        }

        // The note icon and text are shown or hidden together, so a recycled row never keeps the
        // previous day's note.
        if (!TextUtils2.isNullOrEmpty(item.note)) {
            holder.notesIcon.setVisibility(View.VISIBLE);
            holder.notesView.setText(item.note);
            holder.notesView.setVisibility(View.VISIBLE);
        } else {
            holder.notesIcon.setVisibility(View.GONE);
            holder.notesView.setVisibility(View.GONE);
        }
    }

    public static class AvailabilityViewHolder extends RecyclerView.ViewHolder {
        final TextView dayView;
        final TextView valuesView;
        final View notesIcon;
        final TextView notesView;

        AvailabilityViewHolder(View view) {
            super(view);
            view.setClickable(true);
            dayView = (TextView) view.findViewById(R.id.availabilities_table_list_item_ids_day);
            valuesView = (TextView) view.findViewById(R.id.availabilities_table_list_item_ids_values);
            notesIcon = view.findViewById(R.id.availabilities_table_list_item_ids_notes_icon);
            notesView = (TextView) view.findViewById(R.id.availabilities_table_list_item_ids_notes);
        }
    }

    /**
     * Reports the day's entity id as the row's title.
     */
    public static class AvailabilityItemHolder extends OptionalText {
        public final AvailabilityDayView dayView;

        AvailabilityItemHolder(AvailabilityDayView dayView) {
            this.dayView = dayView;
        }

        @Override
        public String getTitle() {
            return dayView.entityId;
        }
    }
}
