package com.calrirel.android.ui.loaders;

import androidx.fragment.app.Fragment;

/**
 * Controller class to setup loader callbacks and handle a collection response
 */
public abstract class FragmentLoaderController {
    protected Fragment fragment;
    /**
     * Set by invalidate(); the subclass load methods check it to decide how to re-attach an
     * existing loader.
     */
    protected boolean needsReload = false;

    protected FragmentLoaderController(Fragment fragment) {
        this.fragment = fragment;
    }

    public void invalidate() {
        needsReload = true;
    }
}
