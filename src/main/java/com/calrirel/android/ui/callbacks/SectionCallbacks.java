package com.calrirel.android.ui.callbacks;

import android.os.Bundle;
import android.view.View;

/**
 * SectionActionListener declares these same four methods without extending this interface, so the
 * two types are not interchangeable.
 */
public interface SectionCallbacks {
    /**
     * Identifies the section and item kind that was clicked. Constants are grouped by Today,
     * Upcoming, I-9, employee tabs, messages and Rcr sections.
     */
    enum SectionType {
        CurrentlyWorkingInTodaySection,
        OverdueLearnContentInTodaySection,
        ShiftOffersInTodaySection,
        PendingTimeOffInTodaySection,
        DueLearnContentInTodaySection,

        ShiftOffersInMgrUpcomingSection,
        PendingTimeOffInUpcomingSection,
        DueLearnContentInUpcomingSection,

        /**
         * Tasks Due (I-9) section selection
         */
        OverdueI9InTodaySection,
        DueI9InTodaySection,
        DueI9InUpcomingSection,

        /** Tabs selections */
        NextShiftInEmpUpcomingSection,
        NextTimeOffInEmpUpcomingSection,
        ShiftOffersInEmpUpcomingSection,
        TimeOffsInEmpUpcomingSection,
        LearnOverdueInEmpUpcomingSection,
        LearnDueInEmpUpcomingSection,

        /**
         * Employee messages selection
         */
        MessagesInEmpMessagesSection,

        /**
         * Current shift selection in Upcoming Section
         */
        CurrentShiftInEmpUpcomingSection,

        NewHiresTodaySection,

        BirthdaysAndAnniversariesTodaySection,

        RcrMyPendingRequisitionsSection,
        RcrMyOpenRequisitionsSection,
        RcrMyAgingRequisitionsSection,
        RcrAllPendingRequisitionsSection,
        RcrAllOpenRequisitionsSection,
        RcrAllAgingRequisitionsSection,
        /**
         * The trailing comma after the last constant is legal Java, so new values can be appended
         * after it.
         */
        ActionItemSection,
    }

    /**
     * Once a Section Item has been clicked
     */
    void onSectionClicked(View view, SectionType type, Bundle clickData);

    /**
     * Once a Section has been collapsed
     */
    void onCollapse();

    /**
     * Once a Section has been expanded
     */
    void onExpand();

    /**
     * Once a Section has been refreshed
     */
    void onRefresh();
}
