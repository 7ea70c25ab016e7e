package com.calrirel.android.ui.callbacks;

import androidx.fragment.app.Fragment;

import com.calrirel.android.datamodel2.common.RefreshTrigger;

/**
 * An interface to allow for proper lifecycle tracking of a fragment
 */
public interface FragmentCallbacks {
    /**
     * Fired whenever the Fragment has been started().
     */
    void onFragmentStarted(Fragment fragment);

    /**
     * Fired when the Fragment finished loading data
     */
    void onFragmentDataLoaded(Fragment fragment, RefreshTrigger behavior);

    /**
     * Issued whenever Fragment has changed a section.
     */
    void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection section);

    /**
     * Issued whenever Fragment has sent a request.
     */
    void onFragmentRequestSent(Fragment fragment, int startRequestId, int requestId, String data);

    /**
     * Fired whenever the Fragment shows up on the screen.
     */
    void onFragmentVisibilityChanged(Fragment fragment, boolean visible);
}
