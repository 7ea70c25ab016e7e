/*
 * Shows an employee's weekly availability as a collapsible list with one row per
 * AvailabilityDayView. Each row holds the weekday name, then "available", "not available" or one
 * line per time range, plus an optional note that a tap on the row shows or hides. Time ranges are
 * second offsets added to a midnight base and formatted in UTC, so they render as plain times of
 * day. Which notes are open is tracked per position in expandedFlags: setElements sizes it, the
 * click handler updates it, and saveState and restoreState carry it in a bundle under
 * "expanded_tag".
 */
package com.calrirel.android.ui.widgets.collapsible;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeView;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A widget to show employee weekly availabilities.
 */
public class AvailabilitiesTableWidget extends CollapsibleWidget<AvailabilityDayView> {

    /**
     * Holds one open-note flag per element position; it is null when no elements are set or no
     * array was restored.
     */
    private boolean[] expandedFlags;
    private TimeZone timeZone;
    /**
     * This calendar is shared by every createItemView call and is reset before each use, so it
     * carries no state from one row to the next.
     */
    private Calendar calendar;
    private String[] weekdayNames;
    private long weekStartMillis;

    public AvailabilitiesTableWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The edit indicator is shown only to users with the EditAvailability permission; returning
     * null leaves the header without a custom view.
     */
    @Override
    protected View createCustomView(ViewGroup parent) {
        // if we have permission to edit, then show the edit indicator
        if (UserContextManager.getManagerContext().hasPermission(EmployeePermission.EditAvailability)) {
            return inflater.inflate(R.layout.edit_item_indicator_collapsible_widget, parent, false);
        }

        // otherwise, nothing
        return null;
    }

    @Override
    protected View createItemPrefix(int position, ViewGroup parent) {
        return null;
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected View createItemView(final int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.availabilities_table_list_item, parent, false);
        AvailabilityDayView item = elements.get(position);

        TextView tvColumn = (TextView)view.findViewById(R.id.availabilities_table_list_item_ids_day);
        // getWeekdays() is indexed from Calendar.SUNDAY (1) and has an empty entry at 0, so a
        // dayOfWeek of 0 maps to Sunday and 6 maps to Saturday.
        tvColumn.setText(weekdayNames[item.dayOfWeek + 1]);

        tvColumn = (TextView)view.findViewById(R.id.availabilities_table_list_item_ids_values);
        // available takes precedence over allDayUnavailable; the ranges are listed only when both
        // are false.
        if (item.available) {
            tvColumn.setText(getResources().getString(R.string.available_status));
        }
        else if (item.allDayUnavailable) {
            tvColumn.setText(getResources().getString(R.string.not_available_status));
        }
        else {
            StringBuilder sb = new StringBuilder(200);
            // A null range list leaves the text empty.
            if (item.timeRanges != null) {
                for (int i = 0; i < item.timeRanges.size(); i++) {
                    if (i > 0) {
                        sb.append(TextUtils2.LINE_SEPARATOR);
                    }

                    AvailabilityTimeRangeView range = item.timeRanges.get(i);
                    // Offsets are seconds from midnight, so 30600 gives 08:30 in UTC; the same UTC
                    // zone is passed to the formatter, so no time-zone shift appears.
                    calendar.setTimeInMillis(weekStartMillis + range.startTimeSeconds * 1000L);
                    Date start = calendar.getTime();
                    calendar.setTimeInMillis(weekStartMillis + range.endTimeSeconds * 1000L);
                    Date end = calendar.getTime();
                    sb.append(DateTimeFormats.formatDateRangeShort(start, end, timeZone, false, false));
                }
            }

            tvColumn.setText(sb);
        }

        final View ivIcon = view.findViewById(R.id.availabilities_table_list_item_ids_notes_icon);
        final TextView tvNote = (TextView)view.findViewById(R.id.availabilities_table_list_item_ids_notes);
        if (!TextUtils2.isNullOrEmpty(item.note)) {
            ivIcon.setVisibility(View.VISIBLE);
            tvNote.setText(item.note);
            // A row starts with its note open only if its recorded flag says so; the bounds check
            // covers an array that is missing or shorter than the list.
            tvNote.setVisibility(
                expandedFlags != null && expandedFlags.length > position && expandedFlags[position]
                ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.availabilities_table_list_item_ids_line_layout)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle is decided by the note's current visibility, not by the flag,
                        // so it still works for a row that has no flag.
                        boolean expanded = tvNote.getVisibility() == View.VISIBLE;
                        tvNote.setVisibility(expanded ? View.GONE : View.VISIBLE);

                        if (expandedFlags != null && expandedFlags.length > position) {
                            expandedFlags[position] = !expanded;
                        }
                    }
                });
        }
        else {
            ivIcon.setVisibility(View.GONE);
            tvNote.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public View getHeaderCustomView() {
        // Finds the view with the edit_item id anywhere in this widget; this returns null when no
        // view with that id was added.
        return findViewById(R.id.edit_item);
    }

    @Override
    protected String getTableHeaderText() {
        return getResources().getString(R.string.availability);
    }

    @Override
    protected boolean getCollapsedStatusInSettings() {
        return PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_CONTACT_DETAILS_AVAILABILITIES_SECTION_COLLAPSED);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        weekdayNames = new DateFormatSymbols().getWeekdays();
        timeZone = TimeZone.getTimeZone("UTC");
        calendar = Calendar.getInstance(timeZone, Locale.getDefault());
        // Sets the time to 00:00:00 on the current UTC date, which becomes the base for every
        // range offset.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        weekStartMillis = calendar.getTimeInMillis();
        noBottomDivider = true;
        showDelimiters = true;
        super.init(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onCollapseChanged() {
        PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_CONTACT_DETAILS_AVAILABILITIES_SECTION_COLLAPSED, collapsed);
    }

    @Override
    public void restoreState(Bundle data) {
        super.restoreState(data);
        if (data != null) {
            // A bundle without the key yields null, which stops flag tracking until setElements
            // allocates a new array.
            expandedFlags = data.getBooleanArray("expanded_tag");
        }
        else {
            expandedFlags = null;
        }
    }

    @Override
    public Bundle saveState() {
        Bundle data = super.saveState();
        // This may store null when no flags exist.
        data.putBooleanArray("expanded_tag", expandedFlags);
        return data;
    }

    @Override
    public void setElements(List<AvailabilityDayView> elements) {
        if (elements == null) {
            expandedFlags = null;
        }
        else if (expandedFlags == null || expandedFlags.length != elements.size()) {
            expandedFlags = new boolean[elements.size()];

            for (int i = 0; i < expandedFlags.length; i++) {
                expandedFlags[i] = false;
            }
        }

        super.setElements(elements);
    }
}
