package com.calrirel.android.ui.callbacks;

import androidx.fragment.app.Fragment;

/**
 * Interface for listening to Fragments removal.
 */
public interface FragmentDismissListener extends FragmentEventListener {
    /**
     * Implementers must also handle every FragmentEventListener callback, not only dismissal.
     */
    void onFragmentDismissed(Fragment fragment);
}
