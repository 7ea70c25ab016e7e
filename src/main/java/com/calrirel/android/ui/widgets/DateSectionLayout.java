/*
 * Shows a section header, a formatted date range, an optional day-count badge and an explanation
 * line, all from one inflated layout. The header and explanation hide themselves when given empty
 * text, and clear empties every part and hides the badge area. Date text comes from
 * DateTimeFormats.formatDateRange; the badge appears only when the caller asks for it and
 * DateHelper classifies the range as all-day over multiple days.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A layout that displays header, min/max dates information, and explanation for a section.
 */
public class DateSectionLayout extends LinearLayout {

    private TextView headerView;

    private TextView datesView;

    private TextView badgeView;

    private LinearLayout daysNumberArea;

    private TextView explanationView;

    /**
     * Creates and inflates the layout.
     */
    public DateSectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.date_section_layout, this, true);

        // In the layout editor the fields stay null and only the inflated layout is drawn.
        if (!isInEditMode()) {
            headerView = (TextView) findViewById(R.id.date_section_header);
            datesView = (TextView) findViewById(R.id.date_section_dates);
            badgeView = (TextView) findViewById(R.id.badge_area);
            daysNumberArea = (LinearLayout) findViewById(R.id.days_number_area);
            explanationView = (TextView) findViewById(R.id.date_section_explanation);
        }
    }

    /**
     * Hides the badge area as well as emptying it, so a stale day count does not show.
     */
    private void clearDates() {
        datesView.setText(""); //$NON-NLS-1$
        badgeView.setText(""); //$NON-NLS-1$
        daysNumberArea.setVisibility(View.GONE);
    }

    public void clear() {
        setHeaderText(""); //$NON-NLS-1$
        setExplanationText(""); //$NON-NLS-1$
        clearDates();
    }

    public void setDates(Date minDate, Date maxDate, TimeZone timeZone, boolean includeDaysNumber) {
        // Passes false for showJustEndHour and isTbd, giving the plain range format.
        setDatesWithOptions(minDate, maxDate, timeZone, includeDaysNumber, false, false);
    }

    public void setDatesWithOptions(Date minDate, Date maxDate, TimeZone timeZone, boolean includeDaysNumber,
                                    boolean showJustEndHour, boolean isTbd) {
        CharSequence dates = DateTimeFormats.formatDateRange(minDate, maxDate, timeZone, showJustEndHour, isTbd);
        datesView.setText(dates);
        // Every branch sets the area's visibility, so a badge left by an earlier call is hidden
        // when the new range does not qualify.
        if (includeDaysNumber) {
            DateHelper.DayType dayType = DateHelper.classifyDayRange(minDate, maxDate, timeZone);
            if (dayType == DateHelper.DayType.ALL_DAY_MULTIPLE_DAYS) {
                // The number shown is what DateHelper.daysBetween returns for the two dates in the
                // given time zone.
                int numOfDays = DateHelper.daysBetween(minDate, maxDate, timeZone);
                String numOfDaysText = String.format(Locale.getDefault(), "%d", numOfDays);
                badgeView.setText(numOfDaysText);
                daysNumberArea.setVisibility(View.VISIBLE);
            } else {
                daysNumberArea.setVisibility(View.GONE);
            }
        } else {
            daysNumberArea.setVisibility(View.GONE);
        }
    }

    public void setExplanationText(CharSequence text) {
        explanationView.setText(text);
        // The text must be non-null; an empty string hides the view so it takes no space.
        explanationView.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setHeaderText(CharSequence header) {
        headerView.setText(header);
        headerView.setVisibility(header.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
