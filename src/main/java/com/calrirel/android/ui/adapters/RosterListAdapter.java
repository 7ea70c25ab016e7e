/*
 * Extends the shift list adapter to render a manager's roster as section headers and shift rows.
 * Three stored preferences decide what a row shows: job title and hours, unassigned shifts, and
 * tasks. The flags are read in the constructor, again before each row build and before each change
 * notification, so getView and includeShift follow the current settings. Rows come from the base
 * class; a null row is drawn as a header labeled from the shift after it, any other row as a
 * roster item.
 */
package com.calrirel.android.ui.adapters;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.roster.RosterShiftRow;
import com.calrirel.android.roster2.RosterItem;
import com.calrirel.android.roster2.RosterList;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.List;
import java.util.TimeZone;

public class RosterListAdapter extends ShiftListAdapter {

    private final int drawablePadding;
    private boolean showJobTitleAndHours;
    private boolean showUnassignedShifts;
    private boolean showTasks;

    /**
     * The base constructor is called with false as its last argument; the preference flags are
     * then loaded from stored settings.
     */
    public RosterListAdapter(List<RosterShiftRow> shifts, RosterList.SortOrder sortOrder,
            com.calrirel.android.ui.callbacks.ListItemActionListener callback) {
        super(shifts, sortOrder, callback, false);
        this.drawablePadding = PmApplication.getInstance().getResources()
                .getDimensionPixelOffset(R.dimen.text_view_drawable_padding);

        showJobTitleAndHours =
                PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_ROSTER_SHOW_JOB_TITLE_AND_HOURS);
        showUnassignedShifts =
                PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_ROSTER_SHOW_UNASSIGNED_SHIFTS);
        showTasks = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_ROSTER_SHOW_TASKS);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShiftRow row = this.rows.get(position);
        if (row == null) {
            final TwoLineViewHolder holder;
            // A header view is inflated anew when nothing can be recycled or the old view holds a
            // ShiftViewHolder. Otherwise its tag must be a TwoLineViewHolder, whose two fields
            // point to the same header TextView.
            if (convertView == null || convertView.getTag() instanceof ShiftViewHolder) {
                holder = new TwoLineViewHolder();
                convertView = inflater.inflate(R.layout.list_header, null);
                holder.primaryView = (TextView) convertView.findViewById(R.id.list_header_text);
                holder.secondaryView = holder.primaryView;
                holder.secondaryView.setOnClickListener(emptyClickListener);

                convertView.setTag(holder);
            } else {
                holder = (TwoLineViewHolder) convertView.getTag();
            }

            // The label is taken from the shift in the following row, so a header row must never
            // be the last row.
            holder.primaryView.setText(sectionLabel(this.rows.get(position + 1).shift));

            return convertView;
        }

        final ShiftViewHolder holder;
        // A shift row is inflated anew when nothing can be recycled or the old view was a header.
        if (convertView == null || convertView.getTag() instanceof TwoLineViewHolder) {
            holder = new ShiftViewHolder();
            convertView = inflater.inflate(R.layout.manager_roster_list_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.manager_roster_list_item_ids_name);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.manager_roster_list_item_ids_span);
            holder.timeView = (TextView) convertView.findViewById(R.id.manager_roster_list_item_ids_job_name);
            holder.statusView = (TextView) convertView.findViewById(R.id.manager_roster_list_item_ids_scheduled_hours);
            holder.primaryRow = (TableRow) convertView.findViewById(R.id.manager_roster_list_item_ids_second_row);
            holder.locationView = (TextView) convertView.findViewById(R.id.manager_roster_list_item_ids_task_list);
            holder.secondaryRow = (TableRow) convertView.findViewById(R.id.manager_roster_list_item_ids_third_row);

            convertView.setTag(holder);
        } else holder = (ShiftViewHolder) convertView.getTag();

        holder.shift = row.shift;

        boolean isShiftAssigned = !isUnassigned(row.shift);

        // Assigned shifts show the person's name in bold via Html.fromHtml in the dark text color;
        // unassigned ones show the unassigned label in the negative color.
        if (isShiftAssigned) {
            holder.titleView.setTextColor(darkTextColor);
            holder.titleView.setText(Html.fromHtml(
                    "<b>" + TextUtils2.formatPersonName(row.shift.firstName, row.shift.lastName) + "</b>"));
        } else {
            holder.titleView.setTextColor(negativeColor);
            holder.titleView.setText(R.string.unassigned);
        }
        // The double-shift icon goes on the right only for an assigned duplicate shift; passing 0
        // clears any icon left on a recycled view.
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                row.shift.duplicate && isShiftAssigned ? R.drawable.double_shift_sign : 0, 0);
        holder.titleView.setCompoundDrawablePadding(drawablePadding);

        // The date range uses the manager's time zone, and earlyOutClose is passed through to the
        // formatter.
        holder.subtitleView.setText(DateTimeFormats.formatDateRangeShort(
                row.shift.startDate, row.shift.endDate, UserContextManager.getManagerContext().getTimeZone(),
                row.shift.earlyOutClose, false));

        if (showJobTitleAndHours) {
            holder.primaryRow.setVisibility(View.VISIBLE);
            holder.timeView.setText(row.shift.jobTitle);
            if (isShiftAssigned) {
                // Precondition: each shift in the rows must be a RosterShiftRow, or these casts
                // throw ClassCastException.
                String hours = DateHelper.formatHoursCounter(res, ((RosterShiftRow)row.shift).scheduledMinutes);
                holder.statusView.setText(res.getString(R.string.manager_roster_scheduled_hours, hours));
                // Hours stay dark only while scheduled minutes are within both the overtime and
                // ACA limits. Example: 2,460 minutes against an overtime limit of 2,400 turn the
                // text negative, even when under the ACA limit.
                if (((RosterShiftRow)row.shift).scheduledMinutes <= ((RosterShiftRow)row.shift).overtimeLimit
                && ((RosterShiftRow)row.shift).scheduledMinutes <= ((RosterShiftRow)row.shift).acaLimit) {
                    holder.statusView.setTextColor(androidx.core.content.ContextCompat.getColor(PmApplication.getInstance().getApplicationContext(), R.color.text_color_dark));
                } else {
                    holder.statusView.setTextColor(androidx.core.content.ContextCompat.getColor(PmApplication.getInstance().getApplicationContext(), R.color.negative));
                }
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                // Unassigned shifts keep the job title line but blank and hide the hours.
                holder.statusView.setText(TextUtils2.nullToEmpty(null));
                holder.statusView.setVisibility(View.GONE);
            }
        } else {
            holder.primaryRow.setVisibility(View.GONE);
        }

        // The tasks row appears only when the preference is on and the shift has task text; each
        // branch sets visibility because views are recycled.
        if (showTasks && row.shift.tasks != null) {
            holder.secondaryRow.setVisibility(View.VISIBLE);
            holder.locationView.setText(row.shift.tasks);
        } else {
            holder.secondaryRow.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    protected TimeZone timeZone() {
        return UserContextManager.getManagerContext().getTimeZone();
    }

    @Override
    public void notifyDataSetChanged() {
        showJobTitleAndHours =
                PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_ROSTER_SHOW_JOB_TITLE_AND_HOURS);
        showUnassignedShifts =
                PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_ROSTER_SHOW_UNASSIGNED_SHIFTS);
        showTasks = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_ROSTER_SHOW_TASKS);

        super.notifyDataSetChanged();
    }

    @Override
    protected boolean includeShift(RosterItem shift) {
        return showUnassignedShifts || !isUnassigned(shift);
    }

    @Override
    protected List<ShiftRow> buildRows(boolean forceNotify) {
        showJobTitleAndHours =
                PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_ROSTER_SHOW_JOB_TITLE_AND_HOURS);
        showUnassignedShifts =
                PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_ROSTER_SHOW_UNASSIGNED_SHIFTS);
        showTasks = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_ROSTER_SHOW_TASKS);

        return super.buildRows(forceNotify);
    }

}
