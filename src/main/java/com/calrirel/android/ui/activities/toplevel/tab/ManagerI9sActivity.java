package com.calrirel.android.ui.activities.toplevel.tab;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calrirel.android.R;
import com.calrirel.android.pager.BaseTabPagerAdapter;
import com.calrirel.android.pager.ProfileTabPagerAdapter;
import com.calrirel.android.ui.widgets.drawer.ManagerI9OptionsView;

/**
 * Manager I-9 tab screen: the I-9 list with contact details, with the I-9 options drawer in
 * single-pane layout.
 */
public class ManagerI9sActivity extends ManagerTabActivity {

    @Override
    protected BaseTabPagerAdapter createPagerAdapter(FragmentManager fragmentManager) {
        return new ProfileTabPagerAdapter(fragmentManager, this);
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (isRightDrawerClosed() && titleBar != null)
            titleBar.setTitle(getString(R.string.i9_documentation));
    }

    /**
     * In single-pane layout, the right drawer's contents are replaced by the I-9 options view under
     * the activity_settings_drawer id, before super.setupDrawer runs.
     */
    @Override
    public void refreshDrawers() {
        if (!isTablet) {
            showOptionsDrawer(new ManagerI9OptionsView(this, null));
        }
        super.refreshDrawers();
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int error, int errorAction, String action) {
        showRequestFailure(R.string.i9_documentation, fragment, error, errorAction, action);
    }

    /**
     * Nothing to reload on this screen.
     */
    @Override
    protected void reloadContent() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The drawer is usable only in single-pane layout.
        useActivityDrawer = !isTablet;
    }
}
