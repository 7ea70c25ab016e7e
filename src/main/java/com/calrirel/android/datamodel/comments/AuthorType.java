package com.calrirel.android.datamodel.comments;

public enum AuthorType {
    Unknown,
    Applicant,
    Candidate;

    /**
     * Unrecognised names map to Unknown. valueOf is case-sensitive, and a null type throws.
     */
    static public AuthorType parse(String type) {
        try {
            return AuthorType.valueOf(type);
        }
        catch (IllegalArgumentException e) {
            // Its OK to see types we don't understand.
            return AuthorType.Unknown;
        }
    }
}
