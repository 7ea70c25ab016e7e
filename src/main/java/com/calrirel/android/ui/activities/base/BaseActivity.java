package com.calrirel.android.ui.activities.base;

/**
 * The base of the top-level screens (TabActivity and SwipeRefreshActivity).
 */
public abstract class BaseActivity extends TopLevelActivity {

    /**
     * Set by screens that show their list and details one at a time rather than side by side.
     */
    protected boolean singlePane;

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
     * A location picked in the title popup becomes the role context's selection. Returns the
     * drawer's result (false), so screens still reload their own content for it.
     */
    @Override
    protected boolean onPopupAction(String selectorId) {
        boolean handled = super.onPopupAction(selectorId);
        switchContext(selectorId);
        return handled;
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
