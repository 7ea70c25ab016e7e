package com.calrirel.android.ui.callbacks;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Notifies about different Events like clicks as well as restoring the state into the Fragment
 * in any child fragments
 */
public interface FragmentBundleListener extends FragmentEventListener {
    /**
     * Bundle reference where state should be restored
     */
    void onFragmentRestored(Fragment fragment, Bundle savedInstanceState);
}
