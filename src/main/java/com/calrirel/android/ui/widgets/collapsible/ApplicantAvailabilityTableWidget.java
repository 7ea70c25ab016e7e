/*
 * Shows an applicant's availabilities as a collapsible list with one AvailabilityDaysView per
 * Availability, under a heading whose collapsed flag is kept in preferences. Start and end are
 * held as seconds from midnight. init fixes a midnight base time once, and createItemView adds
 * those seconds to it so they can be formatted as times of day in the default zone.
 */
package com.calrirel.android.ui.widgets.collapsible;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.managerjobapplications.Availability;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.AvailabilityDaysView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ApplicantAvailabilityTableWidget extends CollapsibleWidget<Availability>  {

    private boolean editable;

    /**
     * Midnight in the default time zone, computed once in init and used only as the date that
     * second offsets are added to.
     */
    private long baseTimeMillis;

    public ApplicantAvailabilityTableWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createItemPrefix(int position, ViewGroup parent) {
        return null;
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected View createItemView(int position, ViewGroup parent) {
        // The editable flag is read here, so setEditable affects only rows created after it is
        // called.
        AvailabilityDaysView availabilityView = new AvailabilityDaysView(getContext(), editable);

        Availability availability = elements.get(position);
        // 1000L keeps the millisecond product in long arithmetic; for example, a startSeconds of
        // 32400 lands nine hours after the base midnight.
        String start = DateTimeFormats.formatTime(new Date(baseTimeMillis + 1000L * availability.startSeconds), TimeZone.getDefault());
        String end = "";
        if (availability.endSeconds != null) {
            end = DateTimeFormats.formatTime(new Date(baseTimeMillis + 1000L * availability.endSeconds), TimeZone.getDefault());
        } else {
            end = getResources().getString(R.string.tbd);
        }
        availabilityView.setName(String.format(getResources().getString(R.string.availability_name_and_span), availability.name, start, end));
        availabilityView.setDays(availability.daysOfWeek, availability.daysOfWeek);
        // Tags the row with its availability id so the view can be matched back to its record.
        availabilityView.setTag(availability.availabilityId);
        return availabilityView;
    }

    @Override
    protected int getLeftRightTableIndentation() {
        return getResources().getDimensionPixelSize(R.dimen.container_margin);
    }

    @Override
    protected String getTableHeaderText() {
        return getResources().getString(R.string.availability);
    }

    @Override
    protected boolean getCollapsedStatusInSettings() {
        return PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_APPLICANT_DETAILS_AVAILABILITIES_SECTION_COLLAPSED);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // These flags are set before super.init so they are already in place when the base setup
        // runs.
        noBottomDivider = true;
        showDelimiters = false;
        Calendar c = Calendar.getInstance(TimeZone.getDefault());

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Calendar is lenient by default, so month 12 rolls over into January of the next year and
        // the base becomes midnight on January 31 of that year.
        c.set(Calendar.MONTH, 12);
        c.set(Calendar.DATE, 31);
        baseTimeMillis = c.getTimeInMillis();
        super.init(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onCollapseChanged() {
        // Uses the same key that getCollapsedStatusInSettings reads, so the section reopens as the
        // user left it.
        PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_APPLICANT_DETAILS_AVAILABILITIES_SECTION_COLLAPSED, collapsed);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
