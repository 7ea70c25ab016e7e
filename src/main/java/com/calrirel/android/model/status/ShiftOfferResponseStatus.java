/*
 * Links each shift offer response status to an integer code, with -1 standing for no status.
 */
package com.calrirel.android.model.status;

public enum ShiftOfferResponseStatus {
    NO_STATUS(-1),
    RECIPIENT_REJECT(0),
    RECIPIENT_ACCEPTED_PENDING_APPROVAL(1),
    RECIPIENT_ACCEPTED_MANAGER_DECLINED(2),
    RECIPIENT_ACCEPTED_MANAGER_APPROVED(3),
    RECIPIENT_ACCEPTED_THEN_RETRACTED(4)
    ;

    private final int code;

    ShiftOfferResponseStatus(int code) {
        this.code = code;
    }

    /**
     * Searches the six constants one by one. A code with no match, such as 5, throws
     * IllegalArgumentException instead of returning NO_STATUS.
     */
    public static ShiftOfferResponseStatus fromCode(int requestedCode) {
        for (ShiftOfferResponseStatus value : values()) {
            if (value.code == requestedCode)
                return value;
        }
        throw new IllegalArgumentException("No ShiftOfferResponseStatus for value: " + requestedCode);
    }

    public int getCode() { return code; }
}
