/*
 * Supplies a milestone row for a hire: the label names the employer, and the value is the hire
 * date, or a fixed message when no date is known.
 */
package com.calrirel.android.ui.widgets;

import com.calrirel.android.R;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.Date;

public class HiredMilestone extends MilestoneRow {

    private final Date hireDate;
    private final String employer;

    public HiredMilestone(String employer, Date hireDate) {
        this.hireDate = hireDate;
        this.employer = employer;
    }

    @Override
    public String getLabel() {
        return String.format(getString(R.string.hired_at), employer);
    }

    @Override
    public String getValue() {
        // Spaces in the formatted date become non-breaking spaces, so the date is not split across
        // lines.
        return hireDate != null ? DateTimeFormats.formatDateWithPattern(hireDate, DateHelper.UTC,
                false, false, true, false).replace(' ', '\u00a0') : getString(R.string.no_hire_date_on_record);
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_contact_hired;
    }
}
