package com.calrirel.android.ui.activities.base;

import android.os.Bundle;
import android.view.View;

import com.calrirel.android.ui.activities.common.ContentActivity;

/**
 * A top-level screen, reached from the drawer or from another top-level screen.
 */
public abstract class TopLevelActivity extends ContentActivity {

    /**
     * Opens another top-level screen the way openScreen does: the own class only reloads.
     */
    public void startActivityWithTransition(View sharedTransitionView, Class<? extends TopLevelActivity> clazz, Bundle extras) {
        openScreen(sharedTransitionView, clazz, extras);
    }
}
