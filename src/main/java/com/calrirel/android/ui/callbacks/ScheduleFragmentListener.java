package com.calrirel.android.ui.callbacks;

import androidx.fragment.app.Fragment;

/**
 * Adds Schedule Form switching, cancel and submit to the general fragment events, which
 * implementers must also handle.
 */
public interface ScheduleFragmentListener extends FragmentEventListener {
    /**
     * Requests a switch to Schedule Form
     */
    void onFragmentSwitched(Fragment fragment, String mode, String id, boolean addToBackStack);

    /**
     * Cancels the current Schedule Form
     */
    void onFormCancelled();

    /**
     * Notifies when Schedule Form requests  save
     */
    void onFragmentFormSubmitted(Fragment fragment, String mode, String formId, String customTitle, String customSubtitle, boolean hasChanged, boolean isAddOperation);
}
