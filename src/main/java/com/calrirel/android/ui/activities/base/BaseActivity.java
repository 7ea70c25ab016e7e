package com.calrirel.android.ui.activities.base;

/**
 * The base of the top-level screens (TabActivity and SwipeRefreshActivity).
 */
public abstract class BaseActivity extends TopLevelActivity {
}
