/*
 * Maps integer status codes to shift offer states through fromCode, which returns the constant
 * with the matching code. An unmatched code, for example 9, is logged and mapped to INVALIDATED,
 * since this enum has no separate unknown value.
 */
package com.calrirel.android.notifications;

import com.calrirel.android.logging.Log2;

public enum ShiftOfferStatus
{
    OPEN(0),
    RESCINDED(1),
    REJECTED(2),
    EXPIRED(3),
    APPROVED(4),
    INVALIDATED(5);

    public static ShiftOfferStatus fromCode(final int aCode)
    {
        for (final ShiftOfferStatus type : values())
        {
            if (type.code == aCode)
            {
                return type;
            }
        }

        Log2.logVerbose("Unknown shift offer status: " + aCode);
        return INVALIDATED;
    }

    /**
     * The Integer Code associated with this enum.
     */
    private final int code;

    ShiftOfferStatus(final int aCode)
    {
        code = aCode;
    }
}
