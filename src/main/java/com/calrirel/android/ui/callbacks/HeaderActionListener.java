package com.calrirel.android.ui.callbacks;

import android.view.View;

/**
 * Various callbacks to be used by the top header layout.
 */
public interface HeaderActionListener {
    /**
     * Callback to allow capturing when icon is clicked
     */
    void onIconClicked(View view);

    /**
     * Callback to handle clicks on the search control
     */
    void onSearchClicked();

    /**
     * Handles clicks on the Action Items control
     */
    void onActionItems(View view);

    /**
     * Handles clicks on the Notifications control
     */
    void onNotifications(View view);

    /**
     * Handles clicks on the search Refresh control
     */
    void onRefresh();
}
