/*
 * Base for drawer section screens. After DrawerActivity setup, it records whether this is a fresh
 * launch and calls the setUpContent hook. openScreen either starts another section or reloads the
 * current one. Its SectionController methods do nothing.
 */
package com.calrirel.android.ui.activities.section;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrirel.android.ui.activities.DrawerActivity;
import com.calrirel.android.ui.callbacks.SectionController;

public abstract class BaseActivity extends DrawerActivity implements SectionController {

    /**
     * True only when onCreate ran without saved state; stays false after recreation.
     */
    protected boolean initialLaunch;

    protected void setUpContent() {}

    @Override
    public boolean isDrawerEnabled() {
        return true;
    }

    public void openScreen(View sharedTransitionView, Class<? extends BaseActivity> clazz, Bundle savedState) {
        // The exact same class means a reload through goBackFromDrawer instead of a new instance.
        // Otherwise savedState travels as the bundle_from_home extra, possibly null.
        if (!getClass().equals(clazz)) {
            Intent intent = new Intent(this, clazz);
            intent.putExtra("bundle_from_home", savedState);
            startActivityWithTransition(sharedTransitionView, intent);
        } else {
            reloadScreen();
        }
    }

    private void reloadScreen() {
        goBackFromDrawer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            initialLaunch = true;
        }
        setUpContent();
    }

    // SectionController

    @Override
    public void setSection(HomeSection section) {
    }

    @Override
    public void setDisplayOption(SectionDisplayOption option) {
    }

    @Override
    public void reset() {
    }

}
