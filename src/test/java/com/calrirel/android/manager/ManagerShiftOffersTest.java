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

/** The manager's shift offers and time-off approvals. */
public class ManagerShiftOffersTest extends ManagerTestBase {

    @Test
    public void shiftOfferApprovalStopsAtTheVolunteersConflictingShift() throws Exception {
        Activity details = offerDetails();
        tap(details, "Jamie Fox");
        Activity response = next(details);
        assertEquals(ManagerShiftOfferResponseActivity.class, response.getClass());
        response.findViewById(R.id.shift_details_positive_button).performClick();
        idle();
        menu(response, android.R.id.button2);
        // Jamie already works the bar that afternoon, so the server refuses the approval.
        shown(response, "This conflicts with another shift on the schedule.");
    }


    @Test
    public void shiftOfferResponseDenied() throws Exception {
        Activity details = offerDetails();
        tap(details, "Jamie Fox");
        Activity response = next(details);
        response.findViewById(R.id.shift_details_negative_button).performClick();
        idle();
        type(response.getWindow().getDecorView(), R.id.comment, "Already covered");
        menu(response, android.R.id.button2);
        waitFor(() -> response.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(response).getResultCode());
    }


    @Test
    public void shiftOfferResponsesAllDenied() throws Exception {
        Activity details = offerDetails();
        details.findViewById(R.id.shift_candidates_action_all_button).performClick();
        idle();
        Activity denyAll = next(details);
        assertEquals(ManagerShiftOfferDenyAllActivity.class, denyAll.getClass());
        shown(denyAll, "Sam Ortiz");
        type(denyAll.getWindow().getDecorView(), R.id.comment, "Shift cancelled");
        denyAll.findViewById(R.id.manager_shift_offer_deny_all_button).performClick();
        idle();
        waitFor(() -> denyAll.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(denyAll).getResultCode());
    }


    @Test
    public void timeOffApprovedWithAReplyNote() throws Exception {
        Activity list = drawer(home(), R.id.icon_manager_time_off);
        assertEquals(ManagerTimeOffsActivity.class, list.getClass());
        tap(list, "Erin Park");
        Activity details = next(list);
        assertEquals(ManagerTimeOffDetailsActivity.class, details.getClass());
        shown(details, "Wedding");
        details.findViewById(R.id.approve_button).performClick();
        idle();
        type(details.findViewById(R.id.comment), R.id.comment, "Congratulations");
        menu(details, android.R.id.button2);
        // Opened again from the list: the reply note is the manager's comment now, and the request can't be decided again.
        // (The open screen redraws only if the saved record reaches it after the reply's own result; the order varies.)
        tap(list, "Erin Park");
        Activity again = next(list);
        shown(again, "Congratulations");
        waitFor(() -> !again.findViewById(R.id.buttons_row).isShown());
    }
}
