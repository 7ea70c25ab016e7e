/*
 * Defines two recruiter permission flags stored as a long bitmask: bit 0 is EditRequisition and
 * bit 1 is MobileRecruiter. fromMask ignores every other bit, and toMask sets one bit per element.
 */
package com.calrirel.android.business;

import java.util.EnumSet;

public enum RecruiterPermission implements Permission {
    EditRequisition,
    MobileRecruiter;

    /**
     * For example, mask 3 gives both constants and mask 4 gives an empty set.
     */
    public static EnumSet<RecruiterPermission> fromMask(long mask) {
        EnumSet<RecruiterPermission> result = EnumSet.noneOf(RecruiterPermission.class);
        for (RecruiterPermission power : RecruiterPermission.values()) {
            if ((mask & (1L << power.ordinal())) != 0) {
                result.add(power);
            }
        }
        return result;
    }

    public static long toMask(Iterable<RecruiterPermission> powers) {
        long mask = 0;
        for (RecruiterPermission power : powers) {
            mask |= (1L << power.ordinal());
        }
        return mask;
    }
}
