package com.calrirel.android.ui.callbacks;

import android.os.Bundle;
import android.view.View;

/**
 * Allows for event notification from the list items (user gestures) to the parent
 * container.
 */
public interface ListItemActionListener {
    void onListReady(int rowCount);

    void onListItemContentClicked(View view);

    /**
     * Items are identified by a type string. Removal carries no Bundle, unlike opening and generic
     * actions.
     */
    void onListItemOpened(String type, Bundle data);

    void onListItemRemoved(String type);

    void onListActionWithData(String type, Bundle data);
}
