package com.calrirel.android.ui.callbacks;

import com.calrirel.android.roster3.RosterLoadResult;
import com.calrirel.android.roster3.ShiftOfferListData;

/**
 * Callbacks for responding to filter changes and settings resets.
 */
public interface SectionFilterListener {
    /**
     * Add, remove and update pass the whole RosterLoadResult. Settings events instead pass
     * ShiftOfferListData, which is shared by all list fragments.
     */
    void onFilterAdded(RosterLoadResult rosterFilter);

    void onFilterRemoved(RosterLoadResult rosterFilter);

    void onFilterUpdated(RosterLoadResult rosterFilter);

    /**
     * Once current section is cleared out.
     */
    void clear();

    /**
     * Occurs when settings are reset
     *
     * @param settings common settings for all listview fragments
     */
    void onSettingsReset(ShiftOfferListData settings);


    /**
     * Occurs when settings are changed
     *
     * @param settings common settings for all listview fragments
     */
    void onSettingsChanged(ShiftOfferListData settings);
}
