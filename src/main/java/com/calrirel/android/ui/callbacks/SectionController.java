/*
 * Contract shared by top-section controllers. setSection names which HomeSection the controller
 * will try to select, setDisplayOption passes a display adjustment requested by another component,
 * and reset is also required. The two nested enums define the values those setters accept.
 */
package com.calrirel.android.ui.callbacks;

/**
 * Common interface for all top sections.
 */
public interface SectionController {
    /**
     * Display adjustments a controller can be told to apply. Constants use Java's
     * declaration-order ordinals, so Regular is 0 and RcrShowRecruiter is 33. Inserting or
     * reordering entries shifts any stored ordinal or compareTo ordering.
     */
    enum SectionDisplayOption {
        Regular,
        UnassignedShifts,
        JobTitleAndHours,
        EmployeeLevels,
        VolunteerNote,
        Department,
        ShowPendingTimeOffs,
        ShowApprovedTimeOffs,
        ShowDeniedTimeOffs,
        ShowApprovedShiftOffers,
        ShowShiftOffersWithNoCandidates,
        DisplayShiftOffersOnSchedule,
        ShowTasks,
        ShowDescriptionEmployee,
        ShowDescriptionEmployeeCompleted,
        ShowDescriptionManager,
        ShowDescriptionManagerCompleted,
        ShowDescriptionManagerAssignmentDetails,
        ShowDescriptionManagerCompletedAssignmentDetails,
        ShowDueDate,
        ShowEstimatedTime,
        ShowEstimatedTimeAssignmentDetails,
        ShowOverdueI9,
        ShowNotOverdueI9,
        ShowWaitingForEmployee,
        ShowWaitingForEmployer,
        ShowWaitingForAuditor,
        ShowUpdateWorkDocs,
        ShowActiveEVerify,
        ShowSSNNeeded,
        ShowReverificationDue,
        RcrShowRequisitionNumber,
        RcrShowRequestor,
        RcrShowRecruiter
    }

    /**
     * Also referenced by FragmentCallbacks.onFragmentSectionChanged, so fragments report section
     * changes with these same values. Regular is ordinal 0 here too, matching
     * SectionDisplayOption.Regular only by position, not by type.
     */
    enum HomeSection {
        Regular,
        MessagesWindowSectionInEmployeeHome,
        TodaySectionInManagerHome,
        LearnSectionInManagerHome,
        ManagerLearnCompletedMode,
        ManagerLearnCompletedWindow,
        RecruiterRequisitionsStatus
    }

    void reset();

    /**
     * Tell this Controller which Section it will try to select.
     *
     * @param section HomeSection
     */
    void setSection(HomeSection section);

    /**
     * Advises Controller to adapt its display to changes by another component.
     */
    void setDisplayOption(SectionDisplayOption option);
}
