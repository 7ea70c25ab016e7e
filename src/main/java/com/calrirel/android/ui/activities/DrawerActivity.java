/*
 * Abstract base for screens with two side drawers in one DrawerLayout: a start-side settings
 * drawer and an end-side options panel that a subclass fills through createDrawerModel(). onCreate
 * prepares the handler and the rotating action view, onPostCreate finds the DrawerLayout and runs
 * setupDrawers(false), onResume and onNewIntent rebind the options panel, and onPause and
 * onDestroy detach listeners and drop pending delayed work. Drawer item clicks arrive through the
 * HeaderActionListener callbacks and go to navigateToItem, which maps a view id to a target screen
 * and a ContextMode. Navigation then either restarts the target in a fresh task or, with the
 * drawer open, waits 200 ms for the drawer to close first.
 */
package com.calrirel.android.ui.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.core.view.MenuItemCompat;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.DefaultStore;
import com.calrirel.android.session.ContextMode;
import com.calrirel.android.session.RoleContext;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.callbacks.HeaderActionListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeCoursesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeCoursesCompletedActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeHomeActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeMessagesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeNotificationsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeSchedulesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeTimeOffsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerJobApplicationsAlertsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerMessagesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerRosterActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerShiftOffersActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerShiftOffersPhoneActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerTimeOffsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.RecruiterHomeActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ActionItemsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.EmployeeContactsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.EmployeeEditInfoActivity;
import com.calrirel.android.ui.activities.toplevel.tab.EmployeeMyAvailabilityActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerContactsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerHomeActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerI9sActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerJobApplicationsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerLearnActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerMilestonesCalendarActivity;
import com.calrirel.android.ui.activities.toplevel.tab.RecruiterRequisitionsActivity;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.drawer.ApplicationSettingsDrawer;
import com.calrirel.android.ui.widgets.drawer.OptionsPanel;

import java.util.Observable;

public abstract class DrawerActivity extends BaseActivity implements HeaderActionListener {

    /**
     * Start-side settings drawer. It is looked up lazily in setupDrawers and set to null whenever
     * the settings drawer is turned off or refreshSettingsDrawer finds the context manager not
     * ready, so the next setup looks it up again.
     */
    private ApplicationSettingsDrawer settingsDrawer;

    /**
     * End-side options panel. It is null when useActivityDrawer is false, and toggleRightDrawer
     * then does nothing.
     */
    private OptionsPanel activityDrawer;

    /**
     * Created once, on the first setupDrawers call, and never replaced. It routes slide, open and
     * close events for both drawers.
     */
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;

    /**
     * Overflow-style menu item with id android.R.id.button1 that opens the end drawer. It is
     * reassigned from the menu in onPrepareOptionsMenu and onOptionsItemSelected, so it can be
     * null before the menu exists.
     */
    private MenuItem optionsMenuItem;

    /**
     * Null until onPostCreate. Methods that run before then, such as setupDrawers and the
     * isXDrawerClosed checks, guard against null, but the navigation helpers do not.
     */
    private DrawerLayout drawerLayout;

    /**
     * Image inflated once in onCreate. It is shown as the options item's action view and rotated
     * as the end drawer slides.
     */
    private ImageView drawerActionView;

    /**
     * True from API level HONEYCOMB on. When false, the options item swaps between open and close
     * icons instead of using the rotating action view.
     */
    private boolean supportsActionView;

    /**
     * Main-thread handler for the 200 ms delayed navigations. onDestroy clears every pending
     * callback so none fires after the screen is gone.
     */
    private Handler navigationHandler;

    /**
     * Subclasses can set this before onPostCreate to drop the end-side panel. The panel then stays
     * locked closed and the options menu item is removed.
     */
    protected boolean useActivityDrawer = true;

    /**
     * Forced to true in onCreate. It decides whether the start drawer is unlocked and whether the
     * home button drives the drawer toggle.
     */
    protected boolean settingsDrawerEnabled;

    /**
     * Supplies the listener bound to the options panel. It is called again on every full setup and
     * on every resume or new intent, so it should return a model for the current state each time.
     */
    protected abstract SectionController createDrawerModel();

    /**
     * Called when the user picks the screen that is already showing. By default it only
     * invalidates the options menu through goBackFromDrawer.
     */
    protected void refreshCurrentScreen() {
        goBackFromDrawer();
    }

    protected OptionsPanel getActivityDrawer() {
        return activityDrawer;
    }

    /**
     * Hook for subclasses. The toggle calls it with the start drawer's slide offset, from 0 when
     * closed to 1 when fully open.
     */
    protected void onLeftDrawerSlide(final float slideOffset) {

    }

    /**
     * Runs when the end drawer finishes closing. It restores the open icon on old platforms and
     * lets configureActionBar reset the title that onRightDrawerOpened replaced.
     */
    private void onRightDrawerClosed() {
        if (!supportsActionView) {
            optionsMenuItem.setIcon(R.drawable.show_options_menu_do_open);
        }

        configureActionBar();
    }

    @Override
    protected boolean onPopupAction(final String tag) {
        // A true result means the superclass handled the popup action. Otherwise both drawers are
        // closed and rebuilt with reinitialize=true, which keeps the current panel instance, and
        // the title is refreshed.
        boolean result = super.onPopupAction(tag);

        if (!result) {
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
            setupDrawers(true);
            if (titleBar != null) {
                titleBar.refreshTitle();
            }
        }

        return result;
    }

    /**
     * Forwards the end drawer's slide offset so the action view turns in step with the drawer.
     */
    protected void onRightDrawerSlide(final float slideOffset) {
        rotateActionView(slideOffset);
    }

    /**
     * While the end drawer is open, the title bar shows the options title and older platforms show
     * the close icon.
     */
    private void onRightDrawerOpened() {
        if (!supportsActionView) {
            optionsMenuItem.setIcon(R.drawable.show_options_menu_do_close);
        }

        if (titleBar != null) {
            titleBar.setTitle(getString(R.string.drawer_options_options));
        }
    }

    /**
     * Adds the button1 item that toggles the end drawer. It uses order 10000 so it sorts after
     * items with lower order values, and flag 2, which is MenuItem.SHOW_AS_ACTION_ALWAYS.
     */
    private void addDrawerMenuItem(final Menu menu) {

        optionsMenuItem = menu.add(Menu.NONE, android.R.id.button1, 10000, null);
        MenuItemCompat.setShowAsAction(optionsMenuItem, 2);

        if (supportsActionView) {
            attachActionView();
        } else {
            // Without action views, the icon must match the drawer's current state, because the
            // menu can be rebuilt while the end drawer is already open.
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                optionsMenuItem.setIcon(R.drawable.show_options_menu_do_close);
            } else {
                optionsMenuItem.setIcon(R.drawable.show_options_menu_do_open);
            }
        }
    }

    /**
     * A missing DrawerLayout counts as closed, so onBackPressed falls through to the later cases.
     */
    private boolean isLeftDrawerClosed() {
        return drawerLayout == null || !drawerLayout.isDrawerOpen(Gravity.START);
    }

    protected boolean isRightDrawerClosed() {
        return drawerLayout == null || !drawerLayout.isDrawerOpen(Gravity.END);
    }

    /**
     * keepBackStack adds only NO_ANIMATION. Otherwise NEW_TASK and CLEAR_TASK make the new
     * screen the root of a fresh task.
     */
    private void navigateToActivity(final Class<? extends BaseActivity> activityClass, final View view, boolean keepBackStack) {
        // When isDisplayRequired() is true the screen is started at once. Otherwise the drawer is
        // closed first and the start is delayed.
        if (isDisplayRequired()) {
            Intent intent = new Intent(DrawerActivity.this, activityClass);
            if (keepBackStack) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            } else {
                // CLEAR_TASK only works together with NEW_TASK. Combined, they remove every screen
                // beneath, so Back from the new screen leaves the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            // startActivityWithTransition also finishes this screen, so after the call this
            // activity is going away on both paths.
            startActivityWithTransition(view, intent);
        } else {
            drawerLayout.closeDrawer(Gravity.START);
            // Start the next screen once the drawer has had time to close.
            navigationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed path uses only NO_ANIMATION, whatever keepBackStack says.
                    Intent intent = new Intent(DrawerActivity.this, activityClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityWithTransition(view, intent);
                }
            }, 200);
        }
    }

    /**
     * Maps a drawer view id to a target screen and the ContextMode it needs. The settings ids
     * instead open their settings screen after the drawer closes and return early. An id that
     * matches no branch leaves activityClass null, and nothing happens.
     */
    private void navigateToItem(final View view, final int icon) {
        Class<? extends BaseActivity> activityClass = null;
        ContextMode context = null;

        if (icon == R.id.drawer_ids_action_items) {
            activityClass = ActionItemsActivity.class;
            context = ContextMode.EmployeeContext;
        } else if (icon == R.id.drawer_ids_notifications) {
            activityClass = EmployeeNotificationsActivity.class;
            context = ContextMode.EmployeeContext;
        } else if (icon == R.id.icon_employee_home) {
            activityClass = EmployeeHomeActivity.class;
            context = ContextMode.EmployeeContext;
        } else if (icon == R.id.icon_employee_contacts) {
            activityClass = EmployeeContactsActivity.class;
            context = ContextMode.EmployeeContext;
        } else if (icon == R.id.icon_employee_messages) {
            activityClass = EmployeeMessagesActivity.class;
            context = ContextMode.EmployeeContext;
        } else if (icon == R.id.icon_employee_courses) {
            activityClass = EmployeeCoursesActivity.class;
            context = ContextMode.EmployeeContext;
        } else if (icon == R.id.icon_employee_completed_courses) {
            activityClass = EmployeeCoursesCompletedActivity.class;
            context = ContextMode.EmployeeContext;
        } else if (icon == R.id.icon_employee_edit_info) {
            activityClass = EmployeeEditInfoActivity.class;
            context = ContextMode.EmployeeContext;
        } else if (icon == R.id.icon_employee_roster) {
            // Both the roster and schedule ids go to EmployeeSchedulesActivity. Which preference
            // call runs beforehand is the only difference between them.
            activityClass = EmployeeSchedulesActivity.class;
            context = ContextMode.EmployeeContext;
            PmPreferences.refreshScheduleBusinessUnit();
        } else if (icon == R.id.icon_employee_availability) {
            activityClass = EmployeeMyAvailabilityActivity.class;
            context = ContextMode.EmployeeContext;
        } else if (icon == R.id.icon_employee_time_off) {
            activityClass = EmployeeTimeOffsActivity.class;
            context = ContextMode.EmployeeContext;
        } else if (icon == R.id.icon_employee_schedule) {
            PmPreferences.enableScheduleMode();
            activityClass = EmployeeSchedulesActivity.class;
            context = ContextMode.EmployeeContext;
        } else if (icon == R.id.icon_employee_settings) {
            openEmployeeSettings();
            return;

        } else if (icon == R.id.icon_manager_home) {
            activityClass = ManagerHomeActivity.class;
            context = ContextMode.ManagerContext;
        } else if (icon == R.id.icon_manager_applicants) {
            activityClass = ManagerJobApplicationsActivity.class;
            context = ContextMode.ManagerContext;
        } else if (icon == R.id.icon_manager_roster) {
            // Roster and currently-working share ManagerRosterActivity and differ only in the
            // RosterMode stored before navigation. For example, choosing currently-working while
            // already on ManagerRosterActivity stores LIVE_MODE and only refreshes the current
            // screen.
            activityClass = ManagerRosterActivity.class;
            context = ContextMode.ManagerContext;
            PmPreferences.setRosterMode(PmPreferences.RosterMode.CALENDAR_MODE);
        } else if (icon == R.id.icon_manager_currently_working) {
            activityClass = ManagerRosterActivity.class;
            context = ContextMode.ManagerContext;
            PmPreferences.setRosterMode(PmPreferences.RosterMode.LIVE_MODE);
        } else if (icon == R.id.icon_manager_applicants_alerts) {
            activityClass = ManagerJobApplicationsAlertsActivity.class;
            context = ContextMode.ManagerContext;
        } else if (icon == R.id.icon_manager_time_off) {
            activityClass = ManagerTimeOffsActivity.class;
            context = ContextMode.ManagerContext;
        } else if (icon == R.id.icon_manager_contacts) {
            activityClass = ManagerContactsActivity.class;
            context = ContextMode.ManagerContext;
        } else if (icon == R.id.icon_manager_messages) {
            activityClass = ManagerMessagesActivity.class;
            context = ContextMode.ManagerContext;
        } else if (icon == R.id.icon_manager_milestones) {
            activityClass = ManagerMilestonesCalendarActivity.class;
            context = ContextMode.ManagerContext;
        } else if (icon == R.id.icon_manager_shift_offers) {
            // One drawer id gives two targets, chosen by the isTablet flag from the base class.
            if (isTablet) {
                activityClass = ManagerShiftOffersActivity.class;
            } else {
                activityClass = ManagerShiftOffersPhoneActivity.class;
            }
            context = ContextMode.ManagerContext;
        } else if (icon == R.id.icon_manager_courses) {
            activityClass = ManagerLearnActivity.class;
            context = ContextMode.ManagerContext;
        } else if (icon == R.id.icon_manager_i9) {
            activityClass = ManagerI9sActivity.class;
            context = ContextMode.ManagerContext;
        } else if (icon == R.id.icon_manager_settings) {
            openSettingsForContext(ContextMode.ManagerContext);
            return;

        } else if (icon == R.id.icon_recruiter_home) {
            activityClass = RecruiterHomeActivity.class;
            context = ContextMode.RecruiterContext;
        } else if (icon == R.id.icon_recruiter_tab_reqs) {
            activityClass = RecruiterRequisitionsActivity.class;
            context = ContextMode.RecruiterContext;
        } else if (icon == R.id.icon_recruiter_settings) {
            openSettingsForContext(ContextMode.RecruiterContext);
            return;
        }

        // The context mode is switched before navigation, so the next screen sees the new role. It
        // is only written when it differs, which avoids a redundant set.
        if (activityClass != null) {
            if (UserContextManager.getInstance().getContextMode() != context) {
                UserContextManager.getInstance().setContextMode(context);
            }

            // Compares exact runtime classes, so picking the current screen closes the drawer and
            // refreshes in place rather than restarting it.
            if (!getClass().equals(activityClass)) {
                // keepBackStack=false makes the target the root of a new task.
                navigateToActivity(activityClass, view, false);
            } else {
                drawerLayout.closeDrawer(Gravity.START);
                refreshCurrentScreen();
            }
        }
    }

    /**
     * Default refresh behaviour. Invalidating the menu makes onPrepareOptionsMenu run again and
     * re-check the options item.
     */
    protected void goBackFromDrawer() {
        supportInvalidateOptionsMenu();
    }

    /**
     * Closes the start drawer and opens the privacy settings 200 ms later. Unlike drawer
     * navigation, the settings screen is started without finishing this one.
     */
    private void openEmployeeSettings() {
        drawerLayout.closeDrawer(Gravity.START);
        navigationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openPrivacySettingsActivity();
            }
        }, 200);
    }

    /**
     * Same delayed pattern as openEmployeeSettings, but it passes the chosen context mode on to
     * the settings screen.
     */
    private void openSettingsForContext(final ContextMode context) {
        drawerLayout.closeDrawer(Gravity.START);
        navigationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openSettingsActivity(context);
            }
        }, 200);
    }

    /**
     * Full setup, used from onPostCreate. It re-finds and re-inflates the options panel and binds
     * a fresh model.
     */
    public void refreshDrawers() {
        setupDrawers(false);
    }

    /**
     * reinitialize=true is the lighter pass used after store updates and popup actions. It keeps
     * an existing panel instance and skips re-inflating it and rebinding its listener, while the
     * settings drawer is re-inflated and rebound either way. Returns early before onPostCreate has
     * found the DrawerLayout.
     */
    public void setupDrawers(boolean reinitialize) {
        if (drawerLayout == null) {
            return;
        }

        if (settingsDrawerEnabled) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            if (settingsDrawer == null) {
                settingsDrawer = (ApplicationSettingsDrawer) findViewById(R.id.application_settings_drawer);
            }
            if (settingsDrawer != null) {
                settingsDrawer.inflateViews();
                settingsDrawer.bind(this);
            }
            // The start drawer can only be swiped open while the settings drawer is enabled.
            // Otherwise it is locked closed and its view is released.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
        } else {
            if (settingsDrawer != null) {
                settingsDrawer.release(false);
                settingsDrawer = null;
            }
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        }


        if (useActivityDrawer) {
            // A full pass (reinitialize false) always looks the panel up again. A light pass only
            // does so when no panel is held yet.
            if (activityDrawer == null || !reinitialize) {
                activityDrawer = (OptionsPanel) findViewById(R.id.activity_settings_drawer);
            }

            // Keeps the options title in place when setup runs while the end drawer is already
            // open.
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                if (titleBar != null) {
                    titleBar.setTitle(getString(R.string.drawer_options_options));
                }
            }
            if (!reinitialize && activityDrawer != null) {
                activityDrawer.inflateLayout();
                activityDrawer.setListener(createDrawerModel());

                if (drawerLayout != null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
                }
            }
        } else {
            // Dropping the panel makes toggleRightDrawer a no-op, and the lock keeps the end
            // drawer from being swiped open.
            activityDrawer = null;
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        }

        if (drawerToggle == null) {
            // Both text resources are the same empty string, so the toggle announces no open or
            // close description.
            drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, R.string.empty_string, R.string.empty_string) {

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // Views with id drawer_right take the right-side handlers. Only other drawers
                    // reach super.onDrawerSlide().
                    if (drawerView.getId() == R.id.drawer_right) {
                        onRightDrawerSlide(slideOffset);
                    } else {
                        onLeftDrawerSlide(slideOffset);
                        super.onDrawerSlide(drawerView, slideOffset);
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    // Only the end drawer has open and close handlers. Open and close events from
                    // the start drawer are ignored here.
                    if (drawerView.getId() == R.id.drawer_right) {
                        onRightDrawerOpened();
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    if (drawerView.getId() == R.id.drawer_right) {
                        onRightDrawerClosed();
                    }
                }
            };

            if (settingsDrawerEnabled) {
                // Posted so that syncState() runs after the current layout pass, not during setup.
                drawerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        drawerToggle.syncState();
                    }
                });
            }
            // Registered only when the toggle is first made, so later setup calls do not stack
            // listeners.
            drawerLayout.setDrawerListener(drawerToggle);
        }
    }

    /**
     * Subclasses can override this to hide the options menu item independently of the panel
     * itself.
     */
    protected boolean isDrawerEnabled() {
        return useActivityDrawer;
    }

    @Override
    public void onActionItems(View view) {
        navigateToItem(view, R.id.drawer_ids_action_items);
    }

    /**
     * Back closes the start drawer first, then the end drawer. When neither is open, it either
     * takes the normal back path or, when isDisplayRequired() is true, goes to the role's landing
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (!isLeftDrawerClosed()) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (!isRightDrawerClosed()) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if (!isDisplayRequired()) {
            super.onBackPressed();
        } else {
            RoleContext roleContext = UserContextManager.getInstance().getCurrentContext();
            // With no current role context, the press is consumed and nothing else happens.
            if (roleContext != null) {
                Class<? extends BaseActivity> clazz = null;

                // The landing screen is used only when canOpenHome(false) returns true and it
                // differs from the current screen.
                if (roleContext.canOpenHome(false)) {
                    clazz = roleContext.getLandingActivity();
                }

                if (clazz != null && !getClass().equals(clazz)) {
                    // keepBackStack=true adds only NO_ANIMATION, and this screen is still finished
                    // through startActivityWithTransition.
                    navigateToActivity(clazz, null, true);

                    return;
                }

                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // The drawer toggle must receive configuration changes to keep its indicator in line with
        // the new configuration.
        super.onConfigurationChanged(newConfig);

        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Decided once per instance. The menu and slide code branch on this value instead of
        // checking the API level again.
        supportsActionView = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

        settingsDrawerEnabled = true;
        navigationHandler = new Handler();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, which is why the InflateParams lint warning is suppressed. The
        // view is only attached later as a menu action view.
        drawerActionView = (ImageView) inflater.inflate(R.layout.action_bar_right_drawer_action_view, null);
        if (supportsActionView) {
            // On older platforms no click listener is set. The menu item itself handles taps
            // through onOptionsItemSelected.
            drawerActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    toggleRightDrawer();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // onPrepareOptionsMenu adds the item again if it is missing, so both paths together keep
        // the menu in step with isDrawerEnabled().
        if (isDrawerEnabled()) {
            addDrawerMenuItem(menu);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // The settings drawer is released before the handler is cleared, and pending delayed
        // navigations are dropped so they cannot start screens from a destroyed activity.
        if (settingsDrawer != null) {
            settingsDrawer.release(false);
        }
        navigationHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onIconClicked(View view) {
        // A drawer icon's own view id selects the destination in navigateToItem.
        navigateToItem(view, view.getId());
    }

    @Override
    protected void onNewIntent(final Intent newIntent) {
        // Rebinds the options panel before the superclass handles the new intent, because this
        // activity instance is reused rather than recreated.
        syncDrawerState();
        super.onNewIntent(newIntent);
    }

    @Override
    public void onNotifications(View view) {
        navigateToItem(view, R.id.drawer_ids_notifications);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.button1: {
                // The stored reference is refreshed from the clicked item, in case the menu was
                // rebuilt since the last prepare.
                optionsMenuItem = item;
                toggleRightDrawer();
                return true;
            }
            case android.R.id.home: {
                // The home button drives the start drawer through the toggle. Any open end drawer
                // is closed first so that the two drawers are never open together.
                if (settingsDrawerEnabled) {
                    if (drawerToggle != null) {
                        if (drawerLayout != null) {
                            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                                drawerLayout.closeDrawer(Gravity.END);
                            }
                        }
                        return drawerToggle.onOptionsItemSelected(item);
                    }
                    // The click is consumed even when the toggle does not exist yet, so the
                    // superclass does not handle home.
                    return true;
                } else {
                    return super.onOptionsItemSelected(item);
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Detaching the listener stops the panel from calling a model while the screen is paused.
        // onResume binds a new one through syncDrawerState.
        if (activityDrawer != null) {
            activityDrawer.clearListener();
        }
        super.onPause();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Looked up here rather than in onCreate so that the subclass's content view is already
        // set when the drawers are configured.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        refreshDrawers();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The reference is always re-read from the current menu, and it becomes null when the menu
        // has no button1 item.
        optionsMenuItem = menu.findItem(android.R.id.button1);
        if (isDrawerEnabled()) {
            if (optionsMenuItem == null) {
                addDrawerMenuItem(menu);
            }
        } else {
            if (optionsMenuItem != null) {
                optionsMenuItem = null;
                menu.removeItem(android.R.id.button1);
            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        // Updates the settings drawer before rebinding the options panel, then hands on to the
        // superclass.
        refreshSettingsDrawer();
        syncDrawerState();
        super.onResume();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true consumes the search request whatever handleSearch returns.
        handleSearch();
        return true;
    }

    @Override
    public void onSearchClicked() {
        // The start drawer is closed before the about box is shown.
        drawerLayout.closeDrawer(Gravity.START);
        showAboutBox();
    }

    public void openPrivacySettingsActivity() {
        Intent intent = new Intent(this, EmployeePrivacySettingsActivity.class);
        startActivity(intent);
    }

    public void openSettingsActivity(final ContextMode contextType) {

        Intent intent = new Intent(this, SettingsActivity.class);
        Bundle bundle = new Bundle();
        // The receiver gets the mode as its enum name inside a nested bundle stored under the
        // args_bundle extra.
        bundle.putString("type", contextType.toString());
        intent.putExtra("args_bundle", bundle);
        startActivity(intent);
    }

    protected void startActivityWithTransition(View view, Intent intent) {
        // Calls the onBeforeNavigate hook, then starts the target and finishes this screen. The
        // fade animations are applied last so they replace the default transition.
        onBeforeNavigate();
        ViewUtils.startActivityWithTransition(this, intent, view, null);
        finish();
        overridePendingTransition(R.anim.view_fade_in, R.anim.view_fade_out);
    }

    /**
     * Default search handler, used by onSearchRequested. Subclasses can override it to handle
     * search.
     */
    protected boolean handleSearch() {
        return false;
    }

    /**
     * Hook that runs just before any drawer-driven navigation starts a new screen.
     */
    protected void onBeforeNavigate() {

    }

    /**
     * The logo is always hidden. The home button is only enabled once the user context is ready
     * and the settings drawer is on. Otherwise the drawer is reset and the reference dropped, so
     * the next setupDrawers looks it up again.
     */
    public void refreshSettingsDrawer() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
        }
        if (UserContextManager.getInstance().isReady() && settingsDrawerEnabled) {
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
            }
        } else {
            if (settingsDrawer != null) {
                settingsDrawer.reset();
            }
            settingsDrawer = null;
        }
    }

    @Override
    public void onRefresh() {
        // The start drawer is closed before the logout alert is shown.
        drawerLayout.closeDrawer(Gravity.START);
        showLogoutAlert();
    }

    /**
     * The action view is attached on first use if the menu did not set it. The angle is the slide
     * offset times 180, so an offset of 0.5 gives 90 degrees and a fully open drawer gives 180.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void rotateActionView(final float value) {
        if (supportsActionView && optionsMenuItem != null) {
            if (optionsMenuItem.getActionView() == null) {
                optionsMenuItem.setActionView(drawerActionView);
            }
            drawerActionView.setRotation(value * 180);
        }
    }

    /**
     * Same bind-and-unlock steps as a full setupDrawers pass, but it keeps the current panel
     * instance. It does nothing to the panel before onPostCreate has found it.
     */
    private void syncDrawerState() {
        if (useActivityDrawer) {
            if (activityDrawer != null) {
                activityDrawer.inflateLayout();
                activityDrawer.setListener(createDrawerModel());

                if (drawerLayout != null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
                }
            }
        } else {
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void attachActionView() {
        optionsMenuItem.setActionView(drawerActionView);
    }

    /**
     * Does nothing when the options panel is absent, so a locked end drawer is never forced open.
     */
    private void toggleRightDrawer() {
        if (activityDrawer == null) {
            return;
        }

        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            // START is checked and handled before openDrawer(Gravity.END).
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            }
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only DefaultStore notifications rebuild the drawers. The hop to the UI thread plus an
        // AsyncTask whose background step just returns 0 makes setupDrawers(true) run later, in
        // onPostExecute on the main thread. Every observable still reaches super.update.
        if (observable instanceof DefaultStore) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AsyncTask<Void, Void, Long>() {
                        @Override
                        protected Long doInBackground(Void... params) {
                            return 0L;
                        }

                        @Override
                        protected void onPostExecute(Long aLong) {
                            setupDrawers(true);
                        }
                    }.execute();
                }
            });
        }

        super.update(observable, data);
    }

}
