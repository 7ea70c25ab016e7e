package com.calrirel.android.ui.callbacks;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A set of very basic events that can be used for the most part
 * for any and all Fragments lifecycles callbacks.
 */
public interface FragmentLifecycleListener {
    /**
     * Controller notification that an event has ocurred (pick item or action).
     */
    void onFragmentActionSelected(Fragment component, int requestId, int actionId, int position, String recordId);

    /**
     * Fired when the Fragment wants to select the item in certain position
     */
    void onFragmentItemSelected(Fragment fragment, String primary, int actionId, int position, String data);

    /**
     * Fired when the Fragment wants to show a Dialog
     */
    void onFragmentDialogShown(Fragment fragment, int titleId, int stringId, String data);

    /**
     * Fired when the Fragment wants to show a Prompt
     */
    void onFragmentPromptAnswered(Fragment fragment, int titleId, String data, String value);

    /**
     * Fired when the Fragment has been created.
     */
    void onFragmentCreated(Fragment fragment);

    /**
     * Fired when fragment was updated
     */
    void onFragmentItemUpdated(Fragment fragment, int requestId, int position, String recordId);

    /**
     * Fired on state save
     */
    void onFragmentStateSaved(Fragment fragment, Bundle state);

    /**
     * Fired the Fragment has resumed.
     */
    void onFragmentResumed(Fragment fragment);
}
