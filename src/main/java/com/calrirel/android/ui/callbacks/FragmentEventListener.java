package com.calrirel.android.ui.callbacks;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * An interface to allow for proper lifecycle tracking of a fragment
 */
public interface FragmentEventListener extends FragmentCallbacks, FragmentLifecycleListener {
    /**
     * Fired when Fragment view has shown up or been created
     */
    void onFragmentViewCreated(View view, Fragment fragment, Bundle args, boolean accessibilityStatus, boolean isFragmentHidden);

    /**
     * Fired when the the Fragment has changed the hidden status.
     */
    void onFragmentHiddenChanged(Fragment fragment, boolean hiddenStatus);

    /**
     * Issued whenever a fragment wants to change the title.
     */
    void onFragmentTitleChanged(Fragment fragment, String subTitle);
}
