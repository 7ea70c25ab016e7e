package com.calrirel.android.ui.callbacks;

import android.os.Bundle;

/**
 * Allows for restoring state from a Bundle
 */
public interface BundleRestoreListener {
    /**
     * Called with a previously saved Bundle so the implementer can reapply its state.
     */
    void restoreState(Bundle state);
}
