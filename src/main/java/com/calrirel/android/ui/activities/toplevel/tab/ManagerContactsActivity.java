/*
 * Shows the manager contacts tab screen with a list pager adapter. On phones, each drawer refresh
 * fills the right drawer with a fresh contacts options view, and the activity drawer is enabled;
 * on tablets neither happens. Request errors become alerts titled with the contacts string.
 */
package com.calrirel.android.ui.activities.toplevel.tab;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.pager.BaseTabPagerAdapter;
import com.calrirel.android.pager.ListTabPagerAdapter;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.fragments.manager2.ManagerContactsListFragment;
import com.calrirel.android.ui.widgets.drawer.ContactsOptionsView;

public class ManagerContactsActivity extends ManagerTabActivity {

    @Override
    protected BaseTabPagerAdapter createPagerAdapter(FragmentManager fragmentManager) {
        return new ListTabPagerAdapter(fragmentManager, this);
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        // The title is set only while the right drawer is closed and a title bar exists; the
        // subtitle is left to the base class.
        if (isRightDrawerClosed() && titleBar != null)
            titleBar.setTitle(getString(R.string.contacts));
    }

    @Override
    public void refreshDrawers() {
        // On phones, the drawer's old views are removed before the new options view is added, so
        // repeated refreshes leave exactly one. The view fills the drawer and takes the
        // activity_settings_drawer id. The base refresh runs afterwards on both layouts.
        if (!isTablet) {
            ContactsOptionsView contactsOptionsView = new ContactsOptionsView(this, null);
            ViewGroup drawer = findViewById(R.id.drawer_right);
            drawer.removeAllViews();
            contactsOptionsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contactsOptionsView.setId(R.id.activity_settings_drawer);
            drawer.addView(contactsOptionsView);
        }
        super.refreshDrawers();
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int error, int errorAction, String action) {

        // The list fragment alerts only on no_permissions. Other fragments map error -1 to the
        // generic message and choose an OK alert for errorAction -1 or a titled alert otherwise.
        if (fragment.getClass().equals(ManagerContactsListFragment.class)) {
            if (error == R.string.no_permissions) {
                showAlertWithTitle(R.string.contacts, R.string.no_permissions, errorAction, action);
            }
        }
        else{
            if(error == -1){
                error = R.string.generic_processing_request_message;
            }
            if (errorAction == -1 ) {
                showOkAlert(R.string.contacts, error, action);
            } else {
                showAlertWithTitle(R.string.contacts, error, errorAction, action);
            }
        }

        super.onFragmentRequestSent(fragment, error, errorAction, action);
    }

    /**
     * Overridden empty, so a content reload on this screen does nothing.
     */
    @Override
    protected void reloadContent() {
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity drawer is usable only on phones, and this is set after base setup.
        useActivityDrawer = !isTablet;

        if (savedInstanceState == null) {
            Localytics.tagEvent("MANAGER_CONTACTS_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        }
    }
}
