package com.calrirel.android.ui.callbacks;

import android.os.Bundle;
import android.view.View;

/**
 * Generic controller interface to track click selections and expand/collapse state
 */
public interface SectionActionListener {
    /**
     * Once a Section Item has been clicked
     */
    void onSectionClicked(View view, SectionCallbacks.SectionType type, Bundle clickData);

    /**
     * Once a Section has been collapsed
     */
    void onCollapse();

    /**
     * Once a Section has been expanded
     */
    void onExpand();

    /**
     * Once a Section has been refreshed
     */
    void onRefresh();
}
