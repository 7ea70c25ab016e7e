package com.calrirel.android.ui.callbacks;

/**
 * A Section Controller that also supports refresh
 */
public interface RefreshableSectionController extends SectionController {
    /**
     * Same signature as Refreshable.refresh, but this interface does not extend Refreshable.
     */
    void refresh();
}
