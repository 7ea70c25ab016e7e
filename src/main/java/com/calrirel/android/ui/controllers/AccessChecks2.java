package com.calrirel.android.ui.controllers;

import com.calrirel.android.business.RecruiterPermission;
import com.calrirel.android.session.UserContextManager;

/**
 * This class contains common access and feature logic based on current employee's properties.
 */
public class AccessChecks2
{
    /**
     * @return Whether this employee should see the scheduling feature
     */
    public static boolean isSchedulingEnabled()
    {
        // Scheduling follows full access only.
        return UserContextManager.getInstance().hasFullAccess();
    }

    /**
     * @return Whether the time off feature should be shown to the user
     */
    public static boolean isTimeOffEnabled()
    {
        // Time off is shown only to recruiters.
        return UserContextManager.getInstance().isRecruiter();
    }

    /**
     * @return Whether requisitions can be edited
     */
    public static boolean canEditRequisitions()
    {
        UserContextManager ucm = UserContextManager.getInstance();

        // Short-circuits, so the recruiter context is consulted only for recruiters.
        return ucm.isRecruiter()
                && UserContextManager.getRecruiterContext().hasPermission(RecruiterPermission.EditRequisition);
    }

    /**
     * @return Whether the current user should be allowed to edit.
     */
    public static boolean hasEditAccess()
    {
        // Both checks require isRecruiter, so this is true exactly when the user is a recruiter.
        return canEditRequisitions() || isTimeOffEnabled();
    }

}
