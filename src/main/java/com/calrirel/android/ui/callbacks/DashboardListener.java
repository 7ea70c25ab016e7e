package com.calrirel.android.ui.callbacks;

/**
 * Tracks several listener actions from multiple Dashboard Notifications
 */
public interface DashboardListener {
    /**
     * Retry button was pressed
     */
    void onRetry();

    /**
     * Dismiss button was pressed
     */
    void onDismiss();

    /**
     * Close button was pressed
     */
    void onBackPressed();

    /**
     * User requested to refresh data
     */
    void onRefreshRequested();

    /**
     * User requested to cancel data
     */
    void onCancelClicked();

    /**
     * User requested to save data
     */
    void onSaveClicked();
}
