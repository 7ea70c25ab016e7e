/*
 * Robolectric tests of the manager's home screen: each visible today or upcoming item opens its
 * screen, the applicants tab shows its single counter when no filter is saved, and a failed
 * refresh leaves the dashboard's "Last refreshed" text unchanged. Each test starts from home() and
 * drives the screen through taps, tab selection, server data rewrites and refresh intents handed
 * straight to TimerReceiver.
 */
package com.calrirel.android.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.AppTestBase;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.coursemanagement.MgrCourseRepository;
import com.calrirel.android.datamodel2.common.RepositoryStatus;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.shiftoffer.TimeOffRequestRepository;
import com.calrirel.android.ui.activities.DocumentCaptureActivity;
import com.calrirel.android.ui.activities.DocumentReviewActivity;
import com.calrirel.android.ui.activities.ManagerAvailabilitiesActivity;
import com.calrirel.android.ui.activities.ManagerEmployeeDocumentsListActivity;
import com.calrirel.android.ui.activities.ManagerJobApplicationEditAlertActivity;
import com.calrirel.android.ui.activities.ManagerJobApplicationEditFilterActivity;
import com.calrirel.android.ui.activities.ManagerJobApplicationsManageFiltersActivity;
import com.calrirel.android.ui.activities.details.ActionItemDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerAssignmentCompletedDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerAssignmentDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerAvailabilityDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerContactDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerCourseCompletedDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerCourseDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerJobApplicationDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerMessageDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerMilestonesDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerShiftEditDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerShiftEditResponseActivity;
import com.calrirel.android.ui.activities.details.ManagerShiftOfferDenyAllActivity;
import com.calrirel.android.ui.activities.details.ManagerShiftOfferDetailsActivity;
import com.calrirel.android.ui.activities.details.ManagerShiftOfferResponseActivity;
import com.calrirel.android.ui.activities.details.ManagerTimeOffDetailsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerJobApplicationsAlertsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerMessagesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerRosterActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerShiftOffersPhoneActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerTimeOffsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ActionItemsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerContactsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerHomeActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerI9sActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerJobApplicationsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerLearnActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerMilestonesCalendarActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerMilestonesTodayListActivity;
import com.calrirel.android.ui.widgets.MonthCalendarView;
import com.calrirel.android.ui.widgets.collapsible.AvailabilitiesTableWidget;
import com.calrirel.android.ui.widgets.RosterNavigatorItemView;
import com.calrirel.android.ui.widgets.homesection.SectionItemView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manager's home: today and upcoming counts, and the applicants tab's counters. */
public class ManagerHomeTest extends ManagerTestBase {

    @Test
    public void homeCountsOpenTheirScreens() throws Exception {
        Activity home = home();
        assertEquals(ManagerHomeActivity.class, home.getClass());
        // Keys are fragments of section item class names; several items may map to the same
        // screen, as new hires and birthdays both do.
        Map<String, Class<?>> targets = new HashMap<>();
        targets.put("ShiftOffers", ManagerShiftOffersPhoneActivity.class);
        targets.put("PendingTimeOff", ManagerTimeOffsActivity.class);
        targets.put("CurrentlyWorking", ManagerRosterActivity.class);
        targets.put("NewHires", ManagerMilestonesTodayListActivity.class);
        targets.put("Birthdays", ManagerMilestonesTodayListActivity.class);
        targets.put("I9", ManagerI9sActivity.class);
        targets.put("Learn", ManagerLearnActivity.class);
        targets.put("ActionItems", ActionItemsActivity.class);
        // Downtown has an offer with a volunteer, a pending time off, an overdue I-9 and due courses.
        shown(home, "Shift offer with volunteers");
        shown(home, "Time off request pending");
        shown(home, "I-9 overdue");
        List<String> opened = new ArrayList<>();
        // The inner call fills a new list from the upcoming section and passes it to the outer
        // call for the today section, so one loop covers items from both.
        for (SectionItemView item : sectionItems(home.findViewById(R.id.manager_home_today_section), sectionItems(home.findViewById(R.id.manager_home_upcoming_section), new ArrayList<>()))) {
            TextView text = item.findViewById(R.id.home_section_item_layout_text);
            // Hidden items and items with no text are skipped, since an empty section item is not
            // a count that can open anything.
            if (!item.isShown() || text.getText().length() == 0) {
                continue;
            }
            item.performClick();
            idle();
            Intent started = shadowOf(home).getNextStartedActivity();
            String type = item.getClass().getSimpleName();
            Class<?> expected = null;
            // Every matching key overwrites the last, so if two keys with different targets
            // matched one name, HashMap iteration order would decide; keys must not overlap that
            // way.
            for (Map.Entry<String, Class<?>> target : targets.entrySet()) {
                if (type.contains(target.getKey())) {
                    expected = target.getValue();
                }
            }
            // The item's class name is the failure message; an item that matches no key leaves
            // expected null and fails here with an exception.
            assertEquals(type, expected.getName(), started.getComponent().getClassName());
            opened.add(type);
        }
        // At least four items must have opened; the list's contents are printed if fewer did.
        assertTrue(opened.toString(), opened.size() >= 4);
    }


    @Test
    public void applicantsTabCountsEachSavedFilter() throws Exception {
        Activity home = home();
        // Tab index 1 is the applicants tab.
        selectTab(home, 1);
        // No filter saved yet: the one "all applicants" counter.
        RecyclerView counters = waitFor(() -> {
            RecyclerView list = first(home.findViewById(android.R.id.content), RecyclerView.class);
            return list != null && list.getChildCount() > 0 ? list : null;
        });
        assertEquals(1, counters.getChildCount());
        // The list rebinds when the counts arrive, so the row is looked up again on each try.
        waitFor(() -> ((TextView) counters.getChildAt(0).findViewById(R.id.home_section_item_layout_text)).getText().toString().matches("[1-9]\\d* .+"));
        counters.getChildAt(0).performClick();
        idle();
        // The single counter opens the full applications list.
        assertEquals(ManagerJobApplicationsActivity.class, next(home).getClass());
    }

    @Test
    public void failedRefreshKeepsTheDashboardsOlderLastRefreshedTime() throws Exception {
        Activity home = home();
        shown(home, "Time off request pending");
        // The stand-in now fails the time off list; a minute later the time offs' and courses' refresh timers fire.
        restartServer(data -> data.replace("{\"Id\": \"to-1\", \"PersonId\": \"3f2c8a1e-5b7d-4c90-9e61-0a4d2b7c1e03\"", "{\"Id\": \"to-1\", \"PersonId\": \"nobody\""));
        // Waits until the wall-clock minute changes, so any refresh after this point lands in a
        // later minute than the first load.
        long minute = System.currentTimeMillis() / 60000;
        while (System.currentTimeMillis() / 60000 == minute) {
            Thread.sleep(200);
        }
        idle();
        // The text read before the timers fire is what must survive.
        TextView refreshed = find(home, "Last refreshed");
        String before = refreshed.getText().toString();
        for (TimerReceiver.TimerAction action : new TimerReceiver.TimerAction[] {TimerReceiver.TimerAction.ManagerTimeOffRefresh, TimerReceiver.TimerAction.ManagerCourseListRefresh}) {
            // Each intent's action is the timer enum's string form, so onReceive handles it as
            // that refresh timer firing.
            new TimerReceiver().onReceive(home, new Intent(action.toString(), null, home, TimerReceiver.class));
        }
        // The wait holds until the time offs are in error and the courses have refreshed within
        // the new minute.
        waitFor(() -> TimeOffRequestRepository.getInstance().getLoadStatus() == RepositoryStatus.ERROR
                && MgrCourseRepository.getInstance().getLastUpdate().getTime() / 60000 > minute);
        // The time offs' last good refresh is older than the courses' new one, so the time shown stays.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
            assertEquals(before, refreshed.getText().toString());
        }
    }
}
