/*
 * Supplies a milestone row's label, icon and birthday value, formatted from the stored month and
 * day.
 */
package com.calrirel.android.ui.widgets;

import com.calrirel.android.R;
import com.calrirel.android.ui.util.DateTimeFormats;

public class BirthdayMilestone extends MilestoneRow {

    private final int birthMonth;
    private final int birthDay;

    public BirthdayMilestone(int birthMonth, int birthDay) {
        this.birthMonth = birthMonth;
        this.birthDay = birthDay;
    }

    @Override
    public String getLabel() {
        return getString(R.string.birthday_colon);
    }

    @Override
    public String getValue() {
        // Month 0 marks a missing birthday, so the day is ignored and a fixed message is shown.
        if (birthMonth == 0) {
            return getString(R.string.no_birthday_on_record);
        }
        return DateTimeFormats.formatMonthDay(birthMonth, birthDay, "MMM", "d");
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_contact_birthday;
    }
}
