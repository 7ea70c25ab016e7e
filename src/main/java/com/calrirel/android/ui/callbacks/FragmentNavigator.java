package com.calrirel.android.ui.callbacks;

import androidx.fragment.app.Fragment;

/**
 * Extends the same two interfaces as FragmentEventListener but not FragmentEventListener itself.
 * Its view-created, hidden-changed and title events are therefore not part of this type.
 */
public interface FragmentNavigator extends FragmentCallbacks, FragmentLifecycleListener {
    /**
     * Adds a Home Section.
     *
     * @param cls     New Home Section fragment
     * @param subTitle Subtitle for the new fragment
     */
    void pushFragmentWithTitle(Class<? extends Fragment> cls, String subTitle);

    /**
     * Replaces the current fragment and adds the new one to the
     * back stack
     */
    void pushFragment(Class<? extends Fragment> cls);

    /**
     * Removes the current scheduled fragment and reattaches the home
     */
    void showFragment(Class<? extends Fragment> cls);

    /**
     * Replaces current Home Fragment.
     *
     * @param cls Home Fragment Class
     * @param subTitle to set to the Toolbar.
     */
    void replaceFragmentWithTitle(Class<? extends Fragment> cls, String subTitle);
}
