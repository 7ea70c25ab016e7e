package com.calrirel.android.ui.activities.common;

import com.calrirel.android.ui.activities.section.BaseActivity;

/**
 * A screen with content that a role context may or may not support (see
 * RoleContext.isSupportedActivity).
 */
public abstract class ContentActivity extends BaseActivity {
}
