package com.calrirel.android.calendar;

import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.BitFlags;

/** Maintain a bitmask of the anniversaries for each day in the corresponding month. Each bit
  *  corresponds to a MilestoneType.
  */
public class MonthMarks extends Entity {
    public final byte[] dayFlags;
    public final int month;
    public final int year;

    public MonthMarks(int year, int month, int lastDay) {
        super((String)null);
        this.year = year;
        this.month = month;
        // One extra slot lets day numbers 1 to lastDay index directly. A day above lastDay throws.
        dayFlags = new byte[lastDay + 1];
    }

    public void addMilestone(int day, MilestoneType mt) {
        dayFlags[day] |= BitFlags.enumToBit(mt);
    }
}
