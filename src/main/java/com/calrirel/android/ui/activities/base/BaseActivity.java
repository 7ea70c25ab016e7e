package com.calrirel.android.ui.activities.base;

/**
 * The base of the top-level screens (TabActivity and SwipeRefreshActivity).
 */
public abstract class BaseActivity extends TopLevelActivity {

    /**
     * Called after the role context selected another unit, person or business: the drawers and
     * the title follow the new selection, as they do after a location is picked in the title
     * popup. Returns whether the screen was updated.
     */
    protected boolean switchContext(String selectorId) {
        setupDrawers(true);
        if (titleBar != null) {
            titleBar.refreshTitle();
        }
        return true;
    }

    /**
     * Rebuilds the action bar's menu.
     */
    protected void refreshToolbar() {
        invalidateOptionsMenu();
    }

    /**
     * Whether the screen holds unsaved edits; screens with editable content override it.
     */
    public boolean isEditing() {
        return false;
    }
}
