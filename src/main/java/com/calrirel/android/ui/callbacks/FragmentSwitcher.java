package com.calrirel.android.ui.callbacks;

import androidx.fragment.app.Fragment;

/**
 * Convenience interface that provides methods for notifying changes to Activities
 */
public interface FragmentSwitcher {

    /**
     * Title and subtitle are set separately. Fragment add and remove events carry the Fragment
     * itself.
     */
    void onTitleSet(String title);

    void onFragmentRemoved(Fragment fragment);

    void onFragmentAdded(Fragment fragment);

    void onSubtitleSet(String s);
}
