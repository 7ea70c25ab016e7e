/*
 * Shows an employee roster from the parent's rows: null rows are section headers labelled from the
 * next shift, and the other rows show a name, a job title, optional tasks and a button with the
 * shift's time range. bindShiftView styles the button and its banner by ownership and offer state,
 * sizes every button from a width measured once, and adds a click handler only to shifts that need
 * attention. The show-tasks preference is read in the constructor and read again in
 * notifyDataSetChanged, so a change takes effect on the next refresh.
 */
package com.calrirel.android.ui.adapters;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.roster2.RosterItem;
import com.calrirel.android.roster2.RosterList.SortOrder;
import com.calrirel.android.roster3.RosterEntry;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class EmployeeRosterAdapter extends ShiftListAdapter {
    /**
     * All three stay 0 until the first successful bindShiftView, which sets them together; after
     * that every row uses the same cached widths.
     */
    private int rowMinWidth, buttonMinWidth, buttonMarginLeft;
    
    private boolean showTasks;
    
    /**
     * Read once from integer resources and applied to each button and banner pair in
     * bindShiftView.
     */
    private final int buttonElevation, bannerElevation;
    
    public EmployeeRosterAdapter(List<RosterEntry> shifts, 
            SortOrder listSortOrder, ListItemActionListener listener) {
        super(shifts, listSortOrder, listener, true);
        rowMinWidth = 0;
        buttonMinWidth = 0;
        buttonMarginLeft = 0;
        
        showTasks = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_EMP_SCHEDULE_SHOW_TASKS);
    
        buttonElevation = PmApplication.getInstance().
                getResources().getInteger(R.integer.button_elevation);
        bannerElevation = PmApplication.getInstance().
                getResources().getInteger(R.integer.banner_elevation_over_button);
    }

    // Width of a sample time range text, used to size the shift button.
    private float measureSampleWidth(Paint p) {
        // Measures only while no width is cached. A fixed UTC date is formatted as both start and
        // end, so the result is the width of one full range in the current time pattern and does
        // not depend on any real shift.
        if (buttonMinWidth == 0){
            GregorianCalendar sampleTime = new GregorianCalendar(2088, 11, 28, 12, 48);
            sampleTime.setTimeZone(DateHelper.UTC);
            return p.measureText(
                    formatShiftTime(sampleTime.getTime(), sampleTime.getTime(), DateHelper.UTC,
                            false));
        }
        return buttonMinWidth;
    }

    /**
     * Returns false without binding anything when the item is not a RosterEntry or the container
     * has no shift button; getView ignores this result.
     */
    private boolean bindShiftView(ViewGroup container, RosterItem s){
        if (!(s instanceof RosterEntry)) {
            return false;
        }
        RosterEntry shift = (RosterEntry)s;

        Button shiftButton = container.findViewById(R.id.schedule_shift);
        if (shiftButton == null) {
            return false;
        }

        TextView banner = container.findViewById(R.id.banner_text);
        
        ViewUtils.setElevationPair(shiftButton, banner, buttonElevation, bannerElevation);
        
        
        // There are three looks: another person's shift with an offer, another person's shift
        // without an offer, and the user's own shift, optionally flagged as offered.
        if (!shift.isMine) {

            if (shift.offerId != null) {
                if (shift.offerStatus == ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_PENDING_APPROVAL){
                    // accepted
                    banner.setText(R.string.banner_requested);
                    // The view may be reused, so the indicator drawable set by the other branch
                    // must be cleared here.
                    banner.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    banner.setBackgroundResource(R.drawable.shift_banner_regular);
                } else {
                    // pending accept/decline
                    banner.setText(R.string.banner_available);
                    banner.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.shift_available_indicator, 0, 0, 0);
                    banner.setBackgroundResource(R.drawable.shift_banner_special);
                }
                banner.setVisibility(View.VISIBLE);
                shiftButton.setBackgroundResource(R.drawable.action_button_reversed);
                shiftButton.setTextColor(androidx.core.content.ContextCompat.getColor(PmApplication.getInstance()
                        .getApplicationContext(), R.color.action_button_normal));
            } else {
                // The shift is neither the user's nor offered, so it shows as a plain transparent
                // button with the banner hidden.
                shiftButton.setBackgroundResource(R.drawable.transparent_button);
                shiftButton.setTextColor(androidx.core.content.ContextCompat.getColor(PmApplication.getInstance()
                        .getApplicationContext(), R.color.text_color_dark));
                banner.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                banner.setVisibility(View.GONE);
            }
        } else {
            shiftButton.setBackgroundResource(R.drawable.action_button);
            shiftButton.setTextColor(androidx.core.content.ContextCompat.getColor(PmApplication.getInstance()
                    .getApplicationContext(), R.color.text_on_dark_background));
            
            if (shift.offerFlag) {
                banner.setText(R.string.banner_offered);
                banner.setBackgroundResource(R.drawable.shift_banner_regular);
                banner.setVisibility(View.VISIBLE);
            } else {
                banner.setVisibility(View.GONE);
            }
            // Both own-shift cases clear the drawable, since a reused banner may still have the
            // available indicator.
            banner.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // On the first bind: if the sample text is 100 px and the left and right padding are 12 px
        // each, buttonMinWidth is 124, the left margin is 24 and rowMinWidth is 124 + 48 = 172.
        if (buttonMinWidth == 0) {
            buttonMinWidth = (int) measureSampleWidth(shiftButton.getPaint()) + 
                    shiftButton.getPaddingLeft() + shiftButton.getPaddingRight();
            buttonMarginLeft = shiftButton.getPaddingLeft() * 2;
            rowMinWidth = buttonMinWidth + 2 * buttonMarginLeft;
        }
        shiftButton.setMinimumWidth(buttonMinWidth);
        // Only the left margin is replaced; the top, right and bottom margins from the layout are
        // kept.
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) shiftButton.getLayoutParams();
        margins.setMargins(buttonMarginLeft, margins.topMargin, margins.rightMargin, 
                margins.bottomMargin);
        
        // The parent can be null, and then only the button's own minimum width applies.
        RelativeLayout layout = (RelativeLayout) shiftButton.getParent();
        if (layout != null){
            layout.setMinimumWidth(rowMinWidth);
        }

        // For an early-out close, the end time is replaced by the tbd string; the time zone comes
        // from the shift's business unit.
        shiftButton.setText(formatShiftTime(
                shift.startDate, shift.endDate, shift.businessUnit.timeZone,
                shift.earlyOutClose));

        // needsAttention comes from the parent class. The ViewOptions tag carries the roster id so
        // the listener can tell which shift was tapped.
        boolean attention = needsAttention(shift);
        if(attention){
            ViewOptions options = new ViewOptions();
            options.name = shift.rosterId;
            shiftButton.setTag(options);
            shiftButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onListItemContentClicked(v);
                    }
                }
            });
        } else {
            // The button may be reused, so a tag and click handler left over from an attention row
            // are removed.
            shiftButton.setTag(null);
            shiftButton.setOnClickListener(null);
        }

        return true;
    }

    /**
     * Formats with the app's time pattern in the given zone and joins start and end with an en
     * dash.
     */
    private String formatShiftTime(Date start, Date end, TimeZone tz, 
            boolean isEarlyOut){
        SimpleDateFormat df = DateHelper.newDateFormat(
                DateTimeFormats.getTimePattern(
                        PmApplication.getInstance().getApplicationContext()), tz);
        String startTime = df.format(start);
        if (isEarlyOut) {
            return startTime + " \u2013 " + res.getString(R.string.tbd);
        }
        String endTime = df.format(end);
        return startTime + " \u2013 " + endTime;
    }
    
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ShiftRow shift = rows.get(position);

        // A null row marks a section header.
        if (shift == null) {
            TwoLineViewHolder holder = 
                    (row != null && !(row.getTag() instanceof ShiftViewHolder)) ?
                            (TwoLineViewHolder)row.getTag() : new TwoLineViewHolder();

            if (row == null || !(row.getTag() instanceof TwoLineViewHolder)){
                row = inflater.inflate(R.layout.list_header, null);
                holder.primaryView = (TextView)row.findViewById(R.id.list_header_text);
                // Headers have only one text view, so both holder fields point to it.
                holder.secondaryView = holder.primaryView;

                // The header text gets its own listener, which makes it clickable, so taps on it
                // are handled there and do not reach the list.
                holder.primaryView.setOnClickListener(emptyClickListener);

                row.setTag(holder);
            }

            // A header is always followed by a shift row, whose shift supplies the section label.
            shift = rows.get(position + 1);
            holder.primaryView.setText(sectionLabel(shift.shift));
        } else {
            ShiftViewHolder holder = 
                    (row != null && !(row.getTag() instanceof TwoLineViewHolder)) ?
                            (ShiftViewHolder)row.getTag() : new ShiftViewHolder();

            if (row == null || !(row.getTag() instanceof ShiftViewHolder)){
                row = inflater.inflate(R.layout.employee_roster_list_item, parent, false);
                holder.titleView = (TextView)row.findViewById(R.id.name);
                holder.timeView = (TextView)row.findViewById(R.id.job_name);
                holder.locationView = (TextView)row.findViewById(R.id.task_list);
                holder.container = (ViewGroup)row.findViewById(R.id.schedule_shift_layout);
                holder.secondaryRow = (TableRow)row.findViewById(R.id.third_row);

                row.setTag(holder);
            }

            holder.shift = shift.shift;
            
            holder.titleView.setText(TextUtils2.formatPersonName(holder.shift.firstName,
                    holder.shift.lastName));
            
            holder.timeView.setText(shift.shift.jobTitle);
            
            String tasks = shift.shift.tasks;
            // The tasks row is hidden when the preference is off or the tasks are null or empty.
            // Its text is also cleared so a reused row keeps no old tasks.
            if(!showTasks || tasks == null || tasks.isEmpty()){
                holder.secondaryRow.setVisibility(View.GONE);
                holder.locationView.setText(R.string.empty_string);
            } else {
                holder.secondaryRow.setVisibility(View.VISIBLE);
                
                holder.locationView.setText(shift.shift.tasks);
            }
            
            bindShiftView(holder.container, holder.shift);
        }

        return row;
    }

    /**
     * The parent class uses this zone; it is the logged-in employee's zone, not each shift's
     * business-unit zone.
     */
    @Override
    protected TimeZone timeZone() {
        return UserContextManager.getEmployeeContext().getTimeZone();
    }
    
    @Override
    public void notifyDataSetChanged() {
        // The preference is read before super so the rebind that follows uses the new value.
        showTasks = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_EMP_SCHEDULE_SHOW_TASKS);
        super.notifyDataSetChanged();
    }
}
