/*
 * Callbacks through which a DetailsController tells its view container about item clicks and
 * prompts, passing itself as the first argument.
 */
package com.calrirel.android.ui.callbacks;

import com.calrirel.android.ui.controllers.DetailsController;

/**
 * Notification callback from controller into a view container.
 */
public interface ControllerEventListener {
    void onControllerItemClicked(DetailsController detailsController, int listenerId, int resId, int flags, String data);

    void onControllerPrompt(DetailsController detailsController, int listenerId, String title, String data);

}
