/*
 * Defines the employee permission flags and converts between a set of them and a long bitmask,
 * where bit n stands for the constant with ordinal n. fromMask and toMask reverse each other for
 * bits 0 to 19. Reordering or inserting constants shifts their bits and changes what an existing
 * mask means.
 */
package com.calrirel.android.business;

import java.util.EnumSet;

public enum EmployeePermission implements Permission {
    ViewContacts,
    EditContacts,
    ViewRoster,
    ViewTimeOffs,
    EditTimeOffs,
    ViewShiftOffers,
    EditShiftOffers,
    ViewLearn,
    EditRoster,
    ViewAvailability,
    EditAvailability,
    EditFeedItems,
    MobileAdmin,
    MobileManager,
    ViewI9Status,
    ViewOnboarding,
    EditOnboarding,
    EditRequisition,
    ViewJobApplications,
    EditJobApplications;

    /**
     * Bits above the highest ordinal are ignored. For example, mask 5 has bits 0 and 2 set, which
     * gives ViewContacts and ViewRoster.
     */
    public static EnumSet<EmployeePermission> fromMask(long mask) {
        EnumSet<EmployeePermission> result = EnumSet.noneOf(EmployeePermission.class);
        for (EmployeePermission power : EmployeePermission.values()) {
            if ((mask & (1L << power.ordinal())) != 0) {
                result.add(power);
            }
        }
        return result;
    }

    /**
     * A repeated element sets the same bit again and does not change the result. An empty iterable
     * gives 0.
     */
    public static long toMask(Iterable<EmployeePermission> powers) {
        long mask = 0;
        for (EmployeePermission power : powers) {
            mask |= (1L << power.ordinal());
        }
        return mask;
    }
}
