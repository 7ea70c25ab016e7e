package com.calrirel.android.ui.callbacks;

/**
 * Notifies when a Fragment confirms completion of its steps/actions.
 */
public interface FragmentCompleteListener extends FragmentEventListener {
    /**
     * Takes no fragment argument, so the listener cannot tell which fragment completed.
     */
    void onComplete();
}
