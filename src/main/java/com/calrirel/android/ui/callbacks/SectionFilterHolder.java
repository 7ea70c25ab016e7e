package com.calrirel.android.ui.callbacks;

import com.calrirel.android.roster3.RosterEntry;

/**
 * Interface for setting an aggregated filter for both list fragments
 */
public interface SectionFilterHolder {
    /**
     * May return null, because setFilter accepts null to clear the filter.
     */
    RosterEntry getFilter();

    /**
     * @param filter Optional filter settings object or null to clear it up
     */
    void setFilter(RosterEntry filter);
}
