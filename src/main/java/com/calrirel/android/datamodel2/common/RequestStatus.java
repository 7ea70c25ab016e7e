/*
 * Maps request states to fixed integer codes and back.
 */
package com.calrirel.android.datamodel2.common;

public enum RequestStatus
{
    Pending(0),

    Rescind(1),

    ManagerDecline(2),

    ManagerApprove(4),

    ApprovedAndRescind(6);

    /**
     * Linear scan over the codes; a value with no constant, such as 3, throws
     * IllegalArgumentException.
     */
    public static RequestStatus fromValue(int value)
    {
        for (RequestStatus status : RequestStatus.values())
        {
            if (value == status.value)
            {
                return status;
            }
        }
        throw new IllegalArgumentException("No enum for value: " + value);
    }

    public int getValue()
    {
        return value;
    }

    public boolean isRescinded()
    {
        // True only for Rescind and ApprovedAndRescind.
        return(this == Rescind || this == ApprovedAndRescind);
    }

    private final int value;

    private RequestStatus(int value)
    {
        this.value = value;
    }
}
