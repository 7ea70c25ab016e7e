package com.calrirel.android.ui.activities.details;

import com.calrirel.android.ui.activities.BaseActivity;

/**
 * This class serves as a base implementation of some behaviors needed by the details activities.
 */
public abstract class DetailsBaseActivity extends BaseActivity {
    /**
     * The base setup runs first, then the title and subtitle are turned off. titleBar may be null.
     */
    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        // Details activities hide the title and subtitle of the title bar.
        if (titleBar != null) {
            titleBar.setTitleEnabled(false);
            titleBar.setSubtitleEnabled(false);
        }
    }
}
