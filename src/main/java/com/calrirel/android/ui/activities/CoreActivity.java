package com.calrirel.android.ui.activities;

/**
 * The base of the details screens that host one content fragment.
 */
public abstract class CoreActivity extends BaseActivity {
}
