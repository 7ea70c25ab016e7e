/*
 * Defines the manager permission flags and maps them to and from a long bitmask, where bit n is
 * the constant with ordinal n. With seven constants only bits 0 to 6 carry meaning, and the order
 * of the constants fixes their bits.
 */
package com.calrirel.android.business;

import java.util.EnumSet;

public enum ManagerPermission implements Permission {
    EditSchedule,
    EditTimeOffs,
    ViewFeedItems,
    ViewRoster,
    ViewSchedule,
    ViewLearn,
    ViewAvailability;

    /**
     * For example, mask 3 gives EditSchedule and EditTimeOffs; any bit from 7 upward is dropped.
     */
    public static EnumSet<ManagerPermission> fromMask(long mask) {
        EnumSet<ManagerPermission> result = EnumSet.noneOf(ManagerPermission.class);
        for (ManagerPermission power : ManagerPermission.values()) {
            if ((mask & (1L << power.ordinal())) != 0) {
                result.add(power);
            }
        }
        return result;
    }

    /**
     * An empty iterable gives 0, and duplicates do not change the mask.
     */
    public static long toMask(Iterable<ManagerPermission> powers) {
        long mask = 0;
        for (ManagerPermission power : powers) {
            mask |= (1L << power.ordinal());
        }
        return mask;
    }
}
