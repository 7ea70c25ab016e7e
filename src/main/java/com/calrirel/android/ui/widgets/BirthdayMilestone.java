package com.calrirel.android.ui.widgets;

import com.calrirel.android.R;
import com.calrirel.android.ui.util.DateTimeFormats;

public class BirthdayMilestone extends MilestoneRow {

    /**
     * A value of 0 means there is no birthday on record.
     */
    private final int birthday;
    private final int birthYear;

    public BirthdayMilestone(int birthday, int birthYear) {
        this.birthday = birthday;
        this.birthYear = birthYear;
    }

    @Override
    public String getLabel() {
        return getString(R.string.birthday_colon);
    }

    @Override
    public String getValue() {
        // With no birthday on record, the row shows the no-record text instead of a date.
        if (birthday == 0) {
            return getString(R.string.no_birthday_on_record);
        }
        return DateTimeFormats.formatMonthDay(birthday, birthYear, "MMM", "d");
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_contact_birthday;
    }
}
