/*
 * Enumerates milestone kinds. Each kind has string or plural resource ids for its description and
 * group heading, a recurring flag, and a bit flag taken from its position. Bit flags combine into
 * int masks: toMask ORs the flags of a set, and describeMask turns a mask back into a list of bit
 * positions. Birthday and FirstDay use the one-argument constructor, so they have zero description
 * resources and are not recurring.
 */
package com.calrirel.android.calendar;

import com.calrirel.android.R;

import java.util.EnumSet;

public enum MilestoneType {
    Birthday(R.string.manager_birthdays_group_heading),
    FirstDay(R.string.manager_first_days_group_heading),
    Week1(R.plurals.manager_milestone_description_weekly_anniversary, R.plurals.manager_milestone_at_business_description_weekly_anniversary, R.string.manager_anniversaries_group_heading, true),
    Week2(R.plurals.manager_milestone_description_weekly_anniversary, R.plurals.manager_milestone_at_business_description_weekly_anniversary, R.string.manager_anniversaries_group_heading, true),
    Month1(R.plurals.manager_milestone_description_monthly_anniversary, R.plurals.manager_milestone_at_business_description_monthly_anniversary, R.string.manager_anniversaries_group_heading, true),
    Month3(R.plurals.manager_milestone_description_monthly_anniversary, R.plurals.manager_milestone_at_business_description_monthly_anniversary, R.string.manager_anniversaries_group_heading, true),
    Month6(R.plurals.manager_milestone_description_monthly_anniversary, R.plurals.manager_milestone_at_business_description_monthly_anniversary, R.string.manager_anniversaries_group_heading, true),
    Yearly(R.plurals.manager_milestone_description_yearly_anniversary, R.plurals.manager_milestone_at_business_description_yearly_anniversary, R.string.manager_anniversaries_group_heading, true);

    /**
     * Starts as all types, and the static block below removes Birthday before defaultMask is
     * computed. This works only because static initializers run in source order.
     */
    private static final EnumSet<MilestoneType> defaultSet = EnumSet.allOf(MilestoneType.class);

    public final int descriptionRes;
    public final int businessDescriptionRes;
    public final int bitFlag;
    public final int headingRes;
    public final boolean recurring;

    static {
        // The default set excludes birthdays.
        defaultSet.remove(Birthday);
    }
    /** Mask value that matches the default selections. */
    public static final int defaultMask = toMask(defaultSet);

    /** Mask value that would include all the milestone types. */
    public static final int allMask = toMask(EnumSet.allOf(MilestoneType.class));

    MilestoneType(int headingRes) {
        this(0, 0, headingRes, false);
    }

    MilestoneType(int descriptionRes, int businessDescriptionRes, int headingRes, boolean recurring) {
        this.descriptionRes = descriptionRes;
        this.businessDescriptionRes = businessDescriptionRes;
        // The bit position equals the ordinal, so reordering the constants changes every mask.
        // Birthday is 1, FirstDay 2, Week1 4, and so on up to Yearly at 128, which gives allMask
        // 255 and defaultMask 254.
        bitFlag = 1 << ordinal();
        this.headingRes = headingRes;
        this.recurring = recurring;
    }

    /** Converts a mask value into an equivalent description string. */
    public static String describeMask(int mask) {
        StringBuilder sb = new StringBuilder().append('(');
        boolean first = true;
        // Walks the mask from the low bit and appends the position of each set bit. Mask 5 gives
        // "(0,2)" and mask 0 gives "()".
        for (int bit = 0; mask != 0; ++bit, mask >>= 1) {
            if ((mask & 1) != 0) {
                if (first)
                    first = false;
                else
                    sb.append(',');
                sb.append(bit);
            }
        }
        return sb.append(')').toString();
    }

    private static int toMask(Iterable<MilestoneType> source) {
        int result = 0;
        for (MilestoneType emt : source)
            result |= emt.bitFlag;
        return result;
    }
}
