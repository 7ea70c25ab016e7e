package com.calrirel.android.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Represents a particular day in a horizontal calendar navigation.
 * 
 */
public class RosterNavigatorItemView extends LinearLayout {
    
    /** The date format representing short day names. */
    private SimpleDateFormat dayNameFormat;
    
    /** The view containing the date's day name abbreviation. */
    private TextView dayNameView;
    
    /** The view containing the date's day number. */
    private TextView dayNumberView;
    
    /** The view to hold month name abbrev for each month. */
    private TextView monthNameView;
    
    /** A LinearLayout to be the background color for each tile. */
    private LinearLayout tileView;
    
    /** The date format representing short day numbers. */
    private SimpleDateFormat dayNumberFormat;
    
    /** The date format representing month name abbreviations. */
    private SimpleDateFormat monthFormat;

    /** Used to calculate margins for three letter months */
    private int selectedTopMargin;
    
    /** Whether or not this item is associated with an active assignment. */
    private boolean enabled;
    
    /** The location's time zone. The unix timestamps that we get for these navigation days are based on midnight in this time zone. */
    private TimeZone timeZone;
    
    /**
     * Creates a new instance of the class.
     * 
     * @param context The surrounding context.
     * @param timeZone The item's time zone.
     */
    public RosterNavigatorItemView(Context context, TimeZone timeZone) {
        // timeZone is assigned before init because the date formats created there capture it.
        super(context);
        this.timeZone = timeZone;
        init(context, null);
    }
    
    /**
     * Initialize the view.
     * 
     * @param context The surrounding {@link Context}.
     * @param attrs The XML attributes to apply from the view. Can be null.
     */
    private void init(Context context, AttributeSet attrs) {
        // Formats and the margin are built only at runtime. In edit mode they stay null and 0, so
        // the date setters need a non-edit-mode view. The -7 dip offset becomes -14 px at density
        // 2.0 and pulls the day number up to make room for the month label.
        if (!isInEditMode()) {
            // Create formats for the view
            monthFormat = DateHelper.newDateFormat("MMM", timeZone);
            dayNameFormat = DateHelper.newDateFormat("E", timeZone);
            dayNumberFormat = DateHelper.newDateFormat("d", timeZone);
    
            // Grab this value for later reference
            selectedTopMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -7f, PmApplication.getInstance().getResources().getDisplayMetrics());
        }
        
        // Inflate from layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children here and returns this
        // view, so the cast holds.
        LinearLayout root = (LinearLayout)inflater.inflate(R.layout.roster_navigator_item, this);

        dayNameView = (TextView)root.findViewById(R.id.roster_navigator_item_ids_day_name_abbr);
        dayNameView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_color_dark));
        tileView = (LinearLayout)root.findViewById(R.id.roster_navigator_item_ids_tile);
        monthNameView = (TextView)root.findViewById(R.id.roster_navigator_item_ids_month_name_abbr);
        dayNumberView = (TextView)root.findViewById(R.id.roster_navigator_item_ids_day_number);
        
        // Width and height fall back to WRAP_CONTENT when absent. Enabled is applied before
        // selected so that setItemSelected sees the stored enabled flag.
        if (attrs != null && !isInEditMode()) {
            //
            // Responsible for fetching the dimensions
            TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_width, android.R.attr.layout_height});
            int defaultWidthSize = a.getLayoutDimension(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            int defaultHeightSize = a.getLayoutDimension(1, ViewGroup.LayoutParams.WRAP_CONTENT);
            setLayoutParams(new ViewGroup.LayoutParams(defaultWidthSize, defaultHeightSize));
            a.recycle();
            
            //
            // The custom attributes
            a = getContext().obtainStyledAttributes(attrs, AppStyleables.RosterNavigatorItemView);
            setItemEnabled(a.getBoolean(0, false));
            setItemSelected(a.getBoolean(1, false));
            a.recycle();
        }
    }
    
    /**
     * Sets the day name based on the given date.
     * 
     * @param date The date to format.
     */
    public void setDayName(Date date) {
        setDayName(dayNameFormat.format(date));
    }
    
    /**
     * Sets the day number based on the given date.
     * 
     * @param date The date to format.
     */
    public void setDayNumber(Date date) {
        // setDayNumber must run before setItemSelected(false), which unboxes the tag stored here.
        setDayNumber(dayNumberFormat.format(date));
    }
    
    /**
     * Sets whether or not this item is part of an active assignment or not.
     * 
     * @param enabled True if an active assignment. False otherwise.
     */
    public void setItemEnabled(boolean enabled) {
        // While the tile is selected, only the selected background is reapplied and the text
        // colours are left alone. The flag is still stored so a later deselect can style the item
        // as active or inactive.
        if (!tileView.isSelected()) {
            if (enabled) {
                dayNumberView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.roster_active_inside_text));
                monthNameView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.roster_active_inside_text));
                tileView.setBackgroundResource(R.drawable.roster_navigator_item_active);
            } else {
                dayNumberView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.roster_inactive_inside_text));
                monthNameView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.roster_inactive_inside_text));
                tileView.setBackgroundResource(R.drawable.roster_navigator_item_inactive);
            }
        } else {
            tileView.setBackgroundResource(R.drawable.roster_navigator_item_selected);
        }
        this.enabled = enabled;
    }
    
    /**
     * Sets whether or not this view is selected.
     * 
     * @param selected True if the view's selected. False otherwise.
     */
    @SuppressWarnings("ResourceType")
    public void setItemSelected(boolean selected) {
        // A selected item always shows its month and uses the raised day-number margin.
        if (selected) {
            monthNameView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.roster_current_inside_text));
            monthNameView.setVisibility(View.VISIBLE);
            LayoutParams lParam = (LayoutParams) dayNumberView.getLayoutParams();
            lParam.setMargins(0, selectedTopMargin, 0, 0);
            dayNumberView.setLayoutParams(lParam);
            dayNumberView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.roster_current_inside_text));
            tileView.setBackgroundResource(R.drawable.roster_navigator_item_selected);
        } else {
            if (enabled) {
                monthNameView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.roster_active_inside_text));
                dayNumberView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.roster_active_inside_text));
                tileView.setBackgroundResource(R.drawable.roster_navigator_item_active);
            } else {
                monthNameView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.roster_inactive_inside_text));
                dayNumberView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.roster_inactive_inside_text));
                tileView.setBackgroundResource(R.drawable.roster_navigator_item_inactive);
            }
            
            // The tag holds the parsed day of month, so 1 marks the first day. An unselected item
            // shows its month label only on that day.
            boolean showMonth = (Integer)dayNumberView.getTag() == 1; // Show month only for 1st day
            monthNameView.setVisibility(showMonth ? View.VISIBLE : View.GONE);
            
            // Centers the day number's text when the month is not visible
            LayoutParams lParam = (LayoutParams) dayNumberView.getLayoutParams();
            lParam.setMargins(0, showMonth ? selectedTopMargin : 0, 0, 0);
            dayNumberView.setLayoutParams(lParam);
        }
        
        // Selection state is recorded last. setItemEnabled reads it to decide whether to keep the
        // selected background.
        tileView.setSelected(selected);
    }
    
    /**
     * Sets the monthly heading based on the given date. The format is defined
     * by {@link #monthFormat}.
     * 
     * @param date The date to format.
     */
    @SuppressLint("DefaultLocale")
    public void setMonth(Date date) {
        // Upper-cased in the default locale, so "Jan" becomes "JAN".
        setMonth(monthFormat.format(date).toUpperCase());
    }
    
    /**
     * Sets the visibility of the month label
     * 
     * @param visible True if it should be visible. False otherwise.
     */
    public void setMonthVisibility(boolean visible) {
        // Centers the day number's text when the month is not visible
        LayoutParams lParam = (LayoutParams) dayNumberView.getLayoutParams();
        // A visible month raises the day number by selectedTopMargin, and a hidden one sets the
        // margin to 0.
        lParam.setMargins(0, visible ? selectedTopMargin : 0, 0, 0);
        dayNumberView.setLayoutParams(lParam);
        
        monthNameView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Sets the time zone.
     * 
     * @param timeZone The {@link TimeZone} to set.
     */
    public void setTimeZone(TimeZone timeZone) {
        // The existing formats are re-zoned in place, so they must already exist. Text already
        // shown is not reformatted.
        this.timeZone = timeZone;
        monthFormat.setTimeZone(timeZone);
        dayNameFormat.setTimeZone(timeZone);
        dayNumberFormat.setTimeZone(timeZone);
    }
    
    /**
     * Sets the text to {@link #dayNameView} as given.
     * 
     * @param dayName The day name.
     */
    private void setDayName(CharSequence dayName) {
        dayNameView.setText(dayName);
    }
    
    /**
     * Sets the text to {@link #dayNumberView} as given.
     * 
     * @param dayNumber The day number.
     */
    private void setDayNumber(String dayNumber) {
        dayNumberView.setText(dayNumber);
        // The tag keeps the numeric day so setItemSelected can detect day 1.
        dayNumberView.setTag(Integer.valueOf(dayNumber));
    }
    
    /**
     * Sets the text to {@link #monthNameView} as given.
     * 
     * @param monthName The month name.
     */
    private void setMonth(CharSequence monthName) {
        monthNameView.setText(monthName);
    }
}
