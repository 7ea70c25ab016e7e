/*
 * Lets the user edit a list of time ranges, each shown as a row of two time buttons and a remove
 * button built in code without a layout file. The constructor copies the given ranges into a
 * private list. The time pickers and remove buttons change that list and notify the matching row,
 * and getRanges returns fresh copies of the complete ranges only. Listeners hold the range object
 * rather than its position and look up its index again when they fire, so earlier removals do not
 * shift their target.
 */
package com.calrirel.android.adapters.lists;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeView;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Editable time ranges of one availability day: a start and an end time button and a remove
 * button per row. The rows edit copies, so the day's own ranges stay unchanged until saved.
 * Times are seconds from midnight; -1 marks a time that is not set yet.
 */
public class AvailabilityRangeAdapter extends RecyclerView.Adapter<AvailabilityRangeAdapter.RangeViewHolder> {

    /**
     * Shared by all rows for formatting; the times are offsets from midnight, not instants in a
     * zone.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private final BaseActivity activity;
    /**
     * Owned by the adapter; rows are added and removed through this list so the notify calls match
     * it.
     */
    private final List<AvailabilityTimeRangeView> ranges = new ArrayList<>();

    public AvailabilityRangeAdapter(BaseActivity activity, List<AvailabilityTimeRangeView> timeRanges) {
        this.activity = activity;
        // A day without ranges (null) starts with no rows.
        if (timeRanges != null) {
            for (AvailabilityTimeRangeView range : timeRanges) {
                // Copying keeps picker edits off the caller's objects.
                ranges.add(new AvailabilityTimeRangeView(range));
            }
        }
    }

    /**
     * Adds a row whose times are not set yet.
     */
    public void addRange() {
        ranges.add(new AvailabilityTimeRangeView());
        // The new row is last, so its index is the size after adding.
        notifyItemInserted(ranges.size() - 1);
    }

    /**
     * Every row, including rows whose times are not set yet.
     */
    public List<AvailabilityTimeRangeView> getAllRanges() {
        // Returns the live list itself: changes made through it are not announced to the
        // RecyclerView.
        return ranges;
    }

    /**
     * Copies of the rows with both times set, in row order.
     */
    public List<AvailabilityTimeRangeView> getRanges() {
        List<AvailabilityTimeRangeView> result = new ArrayList<>();
        for (AvailabilityTimeRangeView range : ranges) {
            // A row with only a start time or only an end time is left out.
            if (range.startTimeSeconds != -1 && range.endTimeSeconds != -1) {
                result.add(new AvailabilityTimeRangeView(range));
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return ranges.size();
    }

    @Override
    public RangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button startButton = new Button(parent.getContext());
        Button endButton = new Button(parent.getContext());
        ImageButton removeButton = new ImageButton(parent.getContext());
        removeButton.setImageResource(android.R.drawable.ic_menu_delete);
        // Both time buttons take weight 1 with zero width, so they split the free width equally;
        // the remove button keeps its own size.
        row.addView(startButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(endButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(removeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RangeViewHolder(row, startButton, endButton, removeButton);
    }

    @Override
    public void onBindViewHolder(final RangeViewHolder holder, int position) {
        final AvailabilityTimeRangeView range = ranges.get(position);
        holder.startButton.setText(formatSeconds(range.startTimeSeconds));
        holder.endButton.setText(formatSeconds(range.endTimeSeconds));
        holder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(range, true);
            }
        });
        holder.endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(range, false);
            }
        });
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up again because removals shift rows; -1 means the range is
                // already gone and nothing changes.
                int index = ranges.indexOf(range);
                if (index != -1) {
                    ranges.remove(index);
                    notifyItemRemoved(index);
                }
            }
        });
    }

    private void pickTime(final AvailabilityTimeRangeView range, final boolean start) {
        int seconds = start ? range.startTimeSeconds : range.endTimeSeconds;
        // An unset time opens the picker at midnight.
        if (seconds == -1) {
            seconds = 0;
        }
        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (start) {
                    // Example: 13:30 gives 13 * 3600 + 30 * 60 = 48600; the picker has no seconds,
                    // so stored times are whole minutes.
                    range.startTimeSeconds = hourOfDay * 3600 + minute * 60;
                } else {
                    range.endTimeSeconds = hourOfDay * 3600 + minute * 60;
                }
                int index = ranges.indexOf(range);
                if (index != -1) {
                    notifyItemChanged(index);
                }
            }
        }, seconds / 3600, (seconds % 3600) / 60, DateFormat.is24HourFormat(activity)).show();
    }

    private static String formatSeconds(int seconds) {
        // Seconds from midnight are shown in UTC, so the text does not move with the device zone.
        return seconds == -1 ? "" : DateTimeFormats.formatTime(new Date(seconds * 1000L), UTC);
    }

    public static class RangeViewHolder extends RecyclerView.ViewHolder {
        final Button startButton;
        final Button endButton;
        final ImageButton removeButton;

        RangeViewHolder(View itemView, Button startButton, Button endButton, ImageButton removeButton) {
            super(itemView);
            this.startButton = startButton;
            this.endButton = endButton;
            this.removeButton = removeButton;
        }
    }
}
