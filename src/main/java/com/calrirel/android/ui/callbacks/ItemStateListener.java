package com.calrirel.android.ui.callbacks;

import android.view.View;

/**
 * Interface for tracking item visibility and selection
 */
public interface ItemStateListener {
    /**
     * Retrieves details state for an item.
     */
    boolean isPanelVisible(int position);

    /**
     * Requests a change in details state for item
     */
    void setCollapsed(int position, boolean collapsed);

    /**
     * Gets selection state for visible item
     */
    boolean isVisible(int position);

    /**
     * Allows for managing selection state.
     */
    boolean isCollapsed(int position);

    /**
     * Invokes possibly overriden action when icon is clicked
     */
    void onIconClicked(View view);
}
