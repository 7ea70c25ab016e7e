package com.calrirel.android.calendar;

import java.util.ArrayList;
import java.util.List;

/** Structure corresponding to a calendar year. */
public class YearMarks {
    public final List<MonthMarks> months;
    public final int year;

    /** Setup for anniversaries in the given year. */
    public YearMarks(int year) { //currentYear
        this.year = year;
        // Gregorian rule: a year divisible by 4 is leap, except centuries, which must also divide
        // by 400.
        boolean isLeapYear = (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0));

        // Fourteen entries: index 0 is the previous December, 1 to 12 match the month number, and
        // 13 is the next January.
        months = new ArrayList<MonthMarks>(); //Includes December of the previous year.
        months.add(new MonthMarks(year - 1,12,31));
        months.add(new MonthMarks(year, 1, 31));
        months.add(new MonthMarks(year, 2, isLeapYear ? 29 : 28));
        months.add(new MonthMarks(year, 3, 31));
        months.add(new MonthMarks(year, 4, 30));
        months.add(new MonthMarks(year, 5, 31));
        months.add(new MonthMarks(year, 6, 30));
        months.add(new MonthMarks(year, 7, 31));
        months.add(new MonthMarks(year, 8, 31));
        months.add(new MonthMarks(year, 9, 30));
        months.add(new MonthMarks(year, 10, 31));
        months.add(new MonthMarks(year, 11, 30));
        months.add(new MonthMarks(year, 12, 31));
        months.add(new MonthMarks(year + 1, 1, 31)); //Includes January of the next year.
    }

    //Marks the milestone's day in its month; dates of the adjoining years only count
    //for the previous December or the next January.
    public void applyMilestone(MilestoneRecord mr) {
        int milestoneYear = mr.year;
        int milestoneMonth = mr.month;
        int milestoneDay = mr.day;
        MilestoneType mt = mr.type;
        if (milestoneYear == year) {
            // This works because month numbers equal list indexes. A month outside 1 to 12 throws.
            months.get(milestoneMonth).addMilestone(milestoneDay, mt);
        } else if (milestoneYear == year - 1){
            // Other months of the adjoining years, and all farther years, are ignored.
            if (milestoneMonth == 12)
                months.get(0).addMilestone(milestoneDay, mt);
        } else if (milestoneYear == year + 1) {
            if (milestoneMonth == 1)
                months.get(13).addMilestone(milestoneDay, mt);
        }
    }
}
