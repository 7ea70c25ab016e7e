package com.calrirel.android.notifications;

/**
 * Only two states exist. Nothing in this enum enforces the order between them.
 */
public enum ChangeState {
    /**
     * Initial state.
     */
    NEW,
    /**
     * Final state.
     */
    PROCESSED;
}
