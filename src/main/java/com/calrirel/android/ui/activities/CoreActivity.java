package com.calrirel.android.ui.activities;

/**
 * The base of the details screens that host one content fragment.
 */
public abstract class CoreActivity extends BaseActivity {

    /**
     * Whether the content is hosted inside another screen rather than shown on its own; the
     * hosted fragment is told it is standalone when this is false.
     */
    protected boolean embedded;
}
