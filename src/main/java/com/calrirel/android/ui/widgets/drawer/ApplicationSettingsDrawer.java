/*
 * Builds and wires the drawer's settings column: action items, notifications, sign-out, about, and
 * three icon panels for the employee, manager and recruiter roles. inflateViews must run first,
 * because it inflates drawer_app_settings and fills the view fields that bind later reads. bind
 * then stores the HeaderActionListener and sets row visibility from the current user context. It
 * also hands one ItemStateListener to all three IconPanels, which ask it per view id whether to
 * show, collapse or forward clicks. release and reset drop the listener so clicks stop reaching
 * it, and reset also clears it from each panel.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.business.ManagerPermission;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.business.RecruiterPermission;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.HeaderActionListener;
import com.calrirel.android.ui.callbacks.ItemStateListener;
import com.calrirel.android.ui.controllers.AccessChecks;
import com.calrirel.android.ui.controllers.AccessChecks2;
import com.calrirel.android.ui.controllers.NavVisibility;
import com.calrirel.android.ui.widgets.drawer.item.ApplicationDrawerItem;
import com.calrirel.android.ui.widgets.drawer.panel.IconPanel;

/**
 * It is user settings - sign out and about. And also action items
 */

public class ApplicationSettingsDrawer extends LinearLayout {
    /**
     * Current profile from MeRepository, which inflateViews reads for the employee panel title, so
     * it must be non-null then. It is set in the constructor outside edit mode, refreshed by bind
     * and cleared by release.
     */
    private EmployeeProfile user;

    /**
     * The three panels are assigned by inflateViews and are null until then, which is why reset
     * null-checks them and why bind must come after inflateViews.
     */
    private IconPanel recruiterPanel;
    private IconPanel managerPanel;
    private IconPanel employeePanel;

    /**
     * actionItems and notificationsRow are also assigned only by inflateViews, and bind
     * dereferences both.
     */
    private ApplicationDrawerItem actionItems;
    /**
     * Receives every row and icon click. The click handlers read this field when a click happens,
     * so a later bind, release or reset retargets or silences them without re-inflating.
     */
    private HeaderActionListener listener;
    private View notificationsRow;

    public ApplicationSettingsDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadUser();
    }

    /**
     * In the layout editor MeRepository is not consulted, and user stays null.
     */
    private void loadUser() {
        if (!isInEditMode())
            user = MeRepository.getInstance().getCurrent();
    }

    /**
     * Gates the notifications row: the employee context must hold ManagerPermission.ViewSchedule.
     */
    private static boolean canViewSchedule() {
        return UserContextManager.getEmployeeContext()
                .hasPermission(ManagerPermission.ViewSchedule);
    }

    /**
     * Requires inflateViews to have run, since it dereferences actionItems, notificationsRow and
     * the three panels. It can be called again: it overwrites the listener and user, re-applies
     * visibility and rebinds the panels with a fresh ItemStateListener.
     */
    public void bind(HeaderActionListener listener) {
        this.listener = listener;
        user = MeRepository.getInstance().getCurrent();

        // Only the badge follows NavVisibility; the row itself and its delimiter are always shown
        // here.
        actionItems.setBadgeVisibility(NavVisibility.isItemVisible(R.id.drawer_ids_action_items) ? VISIBLE : GONE);
        actionItems.setVisibility(VISIBLE);
        findViewById(R.id.drawer_ids_action_items_delimiter).setVisibility(VISIBLE);

        // The row and its delimiter are toggled together, so no stray divider remains when
        // notifications are hidden.
        if (canViewSchedule()) {
            notificationsRow.setVisibility(VISIBLE);
            findViewById(R.id.drawer_ids_notifications_delimiter).setVisibility(VISIBLE);
        } else {
            notificationsRow.setVisibility(GONE);
            findViewById(R.id.drawer_ids_notifications_delimiter).setVisibility(GONE);
        }

        // One listener serves all three panels and answers by view id. An id not listed is not
        // a visible panel and not collapsed, but it is a visible icon.
        ItemStateListener expandListener = new ItemStateListener() {
            @Override
            public boolean isPanelVisible(int id) {
                // A panel shows only when the user holds that role: employee access granted,
                // manager, or recruiter.
                switch (id) {
                    case R.id.drawer_employee_icon_panel:
                        return UserContextManager.getEmployeeContext().isAccessGranted();
                    case R.id.drawer_manager_icon_panel:
                        return UserContextManager.getInstance().isManager();
                    case R.id.drawer_recruiter_icon_panel:
                        return UserContextManager.getInstance().isRecruiter();
                    default:
                        return false;
                }
            }

            @Override
            public boolean isCollapsed(int id) {
                // Each panel reads the same PREF key that setCollapsed writes for it. Keep the two
                // switches paired when adding a panel.
                switch (id) {
                    case R.id.drawer_employee_icon_panel:
                        return PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_EMP_ICON_PANEL_COLLAPSED);
                    case R.id.drawer_manager_icon_panel:
                        return PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_ICON_PANEL_COLLAPSED);
                    case R.id.drawer_recruiter_icon_panel:
                        return PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_RCR_ICON_PANEL_COLLAPSED);
                    default:
                        return false;
                }
            }

            @Override
            public void setCollapsed(int id, boolean collapsed) {
                // Ids other than the three panels fall to default and are not persisted, matching
                // isCollapsed returning false for them.
                switch (id) {
                    case R.id.drawer_employee_icon_panel:
                        PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_EMP_ICON_PANEL_COLLAPSED, collapsed);
                        break;
                    case R.id.drawer_manager_icon_panel:
                        PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_ICON_PANEL_COLLAPSED, collapsed);
                        break;
                    case R.id.drawer_recruiter_icon_panel:
                        PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_ICON_PANEL_COLLAPSED, collapsed);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean isVisible(int id) {
                // Icons that share a case share a rule. For example, currently-working and roster
                // both need ViewRoster, and applicants and applicants alerts need either
                // ViewJobApplications or EditJobApplications.
                switch (id) {
                    case R.id.icon_manager_currently_working:
                    case R.id.icon_manager_roster:
                        return UserContextManager.getManagerContext()
                                .hasPermission(EmployeePermission.ViewRoster);
                    case R.id.icon_manager_time_off:
                        return UserContextManager.getManagerContext()
                                .hasPermission(EmployeePermission.ViewTimeOffs);

                    case R.id.icon_manager_shift_offers:
                        return UserContextManager.getManagerContext()
                                .hasPermission(EmployeePermission.ViewShiftOffers);
                    case R.id.icon_manager_i9:
                        return UserContextManager.getManagerContext()
                                .hasPermission(EmployeePermission.ViewI9Status);
                    case R.id.icon_manager_milestones:
                    case R.id.icon_manager_contacts:
                        return UserContextManager.getManagerContext()
                                .hasPermission(EmployeePermission.ViewContacts);
                    case R.id.icon_manager_courses:
                        return UserContextManager.getManagerContext()
                                .hasPermission(EmployeePermission.ViewLearn);
                    case R.id.icon_manager_applicants:
                    case R.id.icon_manager_applicants_alerts:
                        return UserContextManager.getManagerContext()
                                .hasPermission(EmployeePermission.ViewJobApplications)
                                || UserContextManager.getManagerContext()
                                .hasPermission(EmployeePermission.EditJobApplications);
                    // Needs all three conditions: a current user, at least one business unit (a
                    // count of 0 hides the icon) and AccessChecks.isAnyExtraEnabled. Because &&
                    // short-circuits, the later checks run only once a user exists.
                    case R.id.icon_manager_settings:
                        return MeRepository.getInstance().getCurrent() != null &&
                                UserContextManager.getManagerContext().getBusinessUnitCount() > 0 &&
                                AccessChecks.isAnyExtraEnabled();
                    case R.id.icon_manager_messages:
                        return UserContextManager.getManagerContext()
                                .hasPermission(EmployeePermission.EditFeedItems);
                    case R.id.icon_manager_home:
                        return UserContextManager.getManagerContext()
                                .canOpenHome(true);
                    case R.id.icon_recruiter_settings:
                        return MeRepository.getInstance().getCurrent() != null &&
                                AccessChecks2.hasEditAccess();
                    case R.id.icon_recruiter_tab_reqs:
                        return MeRepository.getInstance().getCurrent() != null &&
                                UserContextManager.getRecruiterContext().hasPermission(
                                        RecruiterPermission.EditRequisition);
                    case R.id.icon_recruiter_home:
                        return UserContextManager.getRecruiterContext().canOpenHome(true);
                    // Session data is null-checked before each read, so with no session these
                    // employee icons are hidden.
                    case R.id.icon_employee_contacts:
                        return PmApplication.getSessionData() != null &&
                                PmApplication.getSessionData().hasLocationBusiness();
                    case R.id.icon_employee_availability:
                        return UserContextManager.getEmployeeContext()
                                .hasPermission(ManagerPermission.ViewAvailability);
                    case R.id.icon_employee_schedule:
                        return PmApplication.getSessionData() != null &&
                                PmApplication.getSessionData().anyScheduleEnabled;
                    case R.id.icon_employee_courses:
                    case R.id.icon_employee_completed_courses:
                        return PmApplication.getSessionData() != null &&
                                PmApplication.getSessionData().anyLearnEnabled;
                    case R.id.icon_employee_roster:
                        return PmApplication.getSessionData() != null &&
                                PmApplication.getSessionData().anyEmployeeRosterEnabled;
                    case R.id.icon_employee_settings:
                        return PmApplication.getSessionData() != null &&
                                UserContextManager.getEmployeeContext().isAccessGranted();
                    case R.id.icon_employee_time_off:
                        return UserContextManager.getEmployeeContext()
                                .hasPermission(ManagerPermission.EditTimeOffs);
                    case R.id.icon_employee_messages:
                        return UserContextManager.getEmployeeContext()
                                .hasPermission(ManagerPermission.ViewFeedItems);
                    case R.id.icon_employee_home:
                        return UserContextManager.getEmployeeContext()
                                .canOpenHome(true);
                    default:
                        return true;
                }
            }

            // Reads the drawer's listener at click time, so clicks are dropped once release or
            // reset has nulled it.
            @Override
            public void onIconClicked(View view) {
                if (ApplicationSettingsDrawer.this.listener != null) {
                    ApplicationSettingsDrawer.this.listener.onIconClicked(view);
                }
            }
        };

        // All three panels share this one instance. Its answers are computed on each call, so they
        // reflect permissions at query time, not at bind time.
        recruiterPanel.bind(expandListener);
        managerPanel.bind(expandListener);
        employeePanel.bind(expandListener);
    }

    public void inflateViews() {
        // Clears the old children so repeated calls do not stack copies of the layout.
        removeAllViews();
        LayoutInflater.from(getContext())
                .inflate(R.layout.drawer_app_settings, this);

        recruiterPanel = (IconPanel) findViewById(R.id.drawer_recruiter_icon_panel);
        managerPanel = (IconPanel) findViewById(R.id.drawer_manager_icon_panel);
        employeePanel = (IconPanel) findViewById(R.id.drawer_employee_icon_panel);
        // Needs user to be non-null here. It is set by the constructor or an earlier bind, and
        // cleared by release.
        employeePanel.setTitle(TextUtils2.formatPersonName(user.getPersonId(), user.getSecondaryName()));

        actionItems = (ApplicationDrawerItem) findViewById(R.id.drawer_ids_action_items);
        actionItems.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onActionItems(v);
                    }
                }
        );

        notificationsRow = findViewById(R.id.drawer_ids_notifications);
        notificationsRow.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onNotifications(v);
                    }
                }
        );

        // The sign-out row forwards to onRefresh; the listener decides what that does.
        findViewById(R.id.drawer_ids_sign_out).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onRefresh();
                    }
                }
        );

        // Debug settings and their delimiter are hidden on every inflate, and nothing in this
        // class shows them again.
        View debugSettings = findViewById(R.id.drawer_ids_debug_settings);
        View debugSettingsDelimiter = findViewById(R.id.drawer_ids_debug_settings_delimiter);
        debugSettings.setVisibility(View.GONE);
        debugSettingsDelimiter.setVisibility(View.GONE);

        // The about row forwards to onSearchClicked.
        findViewById(R.id.drawer_ids_about).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onSearchClicked();
                    }
                }
        );
    }

    /**
     * While the panel is still open the listener is kept so clicks keep working. The user is
     * cleared either way, so bind must run again before the next inflateViews.
     */
    public void release(boolean isPanelOpen) {
        if (!isPanelOpen) {
            listener = null;
        }

        user = null;
    }

    /**
     * Detaches fully by clearing this drawer's listener and each panel's; panels not yet created
     * by inflateViews are skipped.
     */
    public void reset() {
        listener = null;
        if (recruiterPanel != null) {
            recruiterPanel.clearListener();
        }

        if (managerPanel != null) {
            managerPanel.clearListener();
        }

        if (employeePanel != null) {
            employeePanel.clearListener();
        }
    }
}
