/*
 * Hosts the action-items tab screen: a pager adapter supplies the pages, and the master fragment,
 * cast to ActionItemListFragment, drives a save menu item that completes the shown item. Menu
 * creation and menu preparation both go through addSaveMenuItem or updateMenuItemState, so the
 * item's visibility and enabled state follow the fragment's acknowledgement state each time the
 * menu is prepared. Fragment callbacks turn errors and updates into alerts. A storage-permission
 * request from the details page goes out through requestPermissions and is answered in
 * onRequestPermissionsResult. onResume sends the user to the landing screen when the current role
 * no longer supports this activity.
 */
package com.calrirel.android.ui.activities.toplevel.tab;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.core.view.MenuItemCompat;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.pager.ActionItemsPagerAdapter;
import com.calrirel.android.pager.BaseTabPagerAdapter;
import com.calrirel.android.session.RoleContext;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.fragments.manager.ActionItemListFragment;
import com.calrirel.android.ui.fragments.details.ActionItemDetailsFragment;
import com.calrirel.android.ui.fragments.manager2.ActionItemsListFragment;

public class ActionItemsActivity extends TabActivity {

    private void addSaveMenuItem(Menu menu) {
        // The save item uses android.R.id.button2 as its id, and updateMenuItemState,
        // onPrepareOptionsMenu and onOptionsItemSelected all find it by that id.
        MenuItem menuItem = menu.add(Menu.NONE, android.R.id.button2, 0, null);
        // The item is passed in directly, so the lookup by id in updateMenuItemState is not needed
        // here.
        updateMenuItemState(menuItem, menu);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setTitle(R.string.save);
    }

    /**
     * With a null item, the item is looked up in the menu by id. If neither yields an item,
     * nothing changes. The item is visible only while the shown item needs an acknowledgement,
     * and enabled only while its acknowledge box is checked.
     */
    private void updateMenuItemState(MenuItem menuItem, Menu menu) {
        if (menuItem == null && menu != null)
            menuItem = menu.findItem(android.R.id.button2);
        if (menuItem != null) {
            // Requires the master fragment to be an ActionItemListFragment; the cast throws
            // otherwise.
            ActionItemListFragment fragment = (ActionItemListFragment) getMasterFragment();
            menuItem.setVisible(fragment.isAckRequired());
            menuItem.setEnabled(fragment.isAcknowledgeChecked());
        }
    }

    @Override
    protected BaseTabPagerAdapter createPagerAdapter(FragmentManager fragmentManager) {
        return new ActionItemsPagerAdapter(fragmentManager, this);
    }

    @Override
    public void onTimeOffsSeen() {
    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 tags the incomplete-items impression and position 1 the completed one; any
        // other position tags nothing, and the base class is not called.
        if (position == 0)
            Localytics.tagEvent("ACTION_ITEMS_INCOMPLETE_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        else if (position == 1)
            Localytics.tagEvent("ACTION_ITEMS_COMPLETE_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
    }

    @Override
    public void onFragmentActionSelected(Fragment fragment, int messageId, int actionId, int retryId, String details) {
        // Only this details string triggers the permission request, and the base handler still
        // runs for every action, this one included. Request code 106 is the code that
        // onRequestPermissionsResult matches.
        if (details.equals("action_item_details_request_permission_write_to_storage")) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 106);
        }
        super.onFragmentActionSelected(fragment, messageId, actionId, retryId, details);
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        // The title is replaced only while the right drawer is closed; the subtitle is turned off
        // either way.
        if (titleBar != null) {
            if (isRightDrawerClosed())
                titleBar.setTitle(getString(R.string.action_items));
            titleBar.setSubtitleActive(false);
            titleBar.setSubtitleEnabled(false);
        }
    }

    /**
     * All pager pages are prepared to leave before the base class re-sets the pager adapter.
     */
    @Override
    public void refreshPagerAdapter() {
        if (pagerAdapter != null)
            pagerAdapter.prepareAllToLeave();
        super.refreshPagerAdapter();
    }

    @Override
    public void onFragmentDialogShown(Fragment fragment, int fragmentId, int resultCode, String details) {
        super.onFragmentDialogShown(fragment, fragmentId, resultCode, details);
        // getClass().equals matches only this exact class, so subclasses of the details fragment
        // get no alert.
        if (fragment.getClass().equals(ActionItemDetailsFragment.class)) {
            showOkAlert(fragmentId, resultCode, details);
        }
    }

    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int fragmentId, String type, String details) {
        super.onFragmentPromptAnswered(fragment, fragmentId, type, details);
        if (fragment.getClass().equals(ActionItemDetailsFragment.class)) {
            showTitledAlert(fragmentId, type, details);
        }
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int error, int errorAction, String action) {

        // For the list fragment, only a no_permissions error shows an alert; its other errors
        // reach the base class without one.
        if (fragment.getClass().equals(ActionItemsListFragment.class)) {
            if (error == R.string.no_permissions) {
                showAlertWithTitle(R.string.action_items, R.string.no_permissions, errorAction, action);
            }
        } else {
            // For other fragments, -1 means no specific message and is replaced by the generic
            // one. For example, error -1 with errorAction -1 shows an OK alert with
            // generic_processing_request_message, and the base class receives that replaced value.
            if (error == -1) {
                error = R.string.generic_processing_request_message;
            }
            if (errorAction == -1) {
                showOkAlert(R.string.action_items, error, action);
            } else {
                showAlertWithTitle(R.string.action_items, error, errorAction, action);
            }
        }

        super.onFragmentRequestSent(fragment, error, errorAction, action);
    }

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int fragmentId, int fragmentAction, String details) {
        super.onFragmentItemUpdated(fragment, fragmentId, fragmentAction, details);
        if (fragment.getClass().equals(ActionItemDetailsFragment.class)) {
            // fragmentId is shown as the message, and -1 means there is nothing to show. With no
            // action an OK alert appears; among the other actions only refresh_me_data gets a
            // titled alert, and the rest show nothing.
            if (fragmentId != -1) {
                if (fragmentAction == -1) {
                    showOkAlert(R.string.action_items, fragmentId, details);
                } else {
                    if (fragmentAction == R.string.refresh_me_data)
                        showAlertWithTitle(R.string.action_items, fragmentId, R.string.refresh_me_data, details);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request 1 with result 100 is handled: the master list shows the update confirmation
        // and schedules a summary refresh. Every other combination reaches only the base class.
        switch (requestCode) {
            case 1: {
                switch (resultCode) {
                    case 100: {
                        ((ActionItemListFragment) getMasterFragment()).showUpdateSuccessSnackbar();
                        ((ActionItemListFragment) getMasterFragment()).scheduleSummaryRefresh();
                        break;
                    }

                    default:

                }
            }

            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is recorded on the current role context before base setup; when there is no
        // current context, this step is skipped.
        RoleContext roleContext = UserContextManager.getInstance().getCurrentContext();
        if (roleContext != null) {
            roleContext.setActivity(ActionItemsActivity.class);
        }

        super.onCreate(savedInstanceState);

        // The activity drawer is turned off after base setup has run.
        useActivityDrawer = false;

        // A null bundle means a first launch rather than a recreation, so the impression is tagged
        // once per launch.
        if (savedInstanceState == null) {
            Localytics.tagEvent("ACTION_ITEMS_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save item is added before the base class fills the menu.
        addSaveMenuItem(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The save item completes the shown action item and consumes the click; any other item
        // goes to the base class.
        switch (item.getItemId()) {
            case android.R.id.button2: {
                ActionItemListFragment fragment = (ActionItemListFragment) getMasterFragment();
                fragment.completeActionItem();
                return true;
            }

            default:

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(android.R.id.button2);
        // If the menu was rebuilt without the save item, the item is added again; otherwise only
        // its visibility and enabled state are refreshed. Returning true keeps the menu shown
        // whatever the base class returned.
        if (menuItem == null) {
            addSaveMenuItem(menu);
        } else {
            updateMenuItemState(menuItem, menu);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The length check guards the index below, and only the first result is read. A grant for
        // request 106 reveals the storage section on the master fragment; a denial changes nothing
        // here.
        if (grantResults.length > 0 && requestCode == 106) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (getMasterFragment() != null)
                    getMasterFragment().setSectionVisible("action_item_details_request_permission_write_to_storage", true);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        RoleContext currentContext = UserContextManager.getInstance().getCurrentContext();
        // When the current role does not support this activity, the landing screen is started and
        // this activity is finished, and super.onResume still runs afterwards. With no current
        // context, nothing is checked.
        if (currentContext != null && !currentContext.isSupportedActivity(this)) {
            Intent landingIntent = UserContextManager.getInstance().buildLandingIntent(this, UserContextManager.LandingReason.ModesSwitch);
            startActivity(landingIntent);
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
