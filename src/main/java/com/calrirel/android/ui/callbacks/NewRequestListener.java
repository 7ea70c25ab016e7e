package com.calrirel.android.ui.callbacks;

import android.view.View;

/**
 * Notifies when a Fragment or Container has a New Request to start
 * its data flow.
 */
public interface NewRequestListener extends FragmentEventListener {
    /**
     * Receives the triggering View rather than the Fragment, unlike the other fragment events.
     */
    void newRequest(View view);
}
