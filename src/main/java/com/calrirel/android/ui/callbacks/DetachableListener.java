package com.calrirel.android.ui.callbacks;

/**
 * Adds a reset callback to FragmentBundleListener
 */
public interface DetachableListener extends FragmentBundleListener {
    /**
     * Takes no arguments. Implementers also receive every FragmentBundleListener and
     * FragmentEventListener event.
     */
    void onReset();
}
