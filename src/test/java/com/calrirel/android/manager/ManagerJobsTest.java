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

/**
 * The manager's jobs of issue 8, each from the sign-in through the stand-in server's data: the manager
 * (Morgan Lee) manages Downtown, where Erin Park, Sam Ortiz and Jamie Fox work.
 */
public class ManagerJobsTest extends AppTestBase {

    // ------------------------------------------------------------------ helpers

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Override
    protected Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        opened.add(Robolectric.buildActivity(type, intent).setup());
        idle();
        return opened.get(opened.size() - 1).get();
    }

    /** Closes the test's screens and signs out as the app does, so the next test of this JVM starts from empty tables. */
    @After
    public void closeAndSignOut() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        idle();
        PmApplication.onSignOut();
    }

    protected Activity home() throws Exception {
        return signIn("manager@example.com", "manager1");
    }

    /** Taps an icon of the manager's navigation drawer and opens the screen it starts once the drawer has closed. */
    protected Activity drawer(Activity from, int icon) throws Exception {
        from.findViewById(icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return next(from);
    }

    /** Hands a finished screen's result back to the screen that started it, as the system does. */
    protected static void returnTo(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The intent the activity started last, taken out of a chooser. */
    protected static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    /** The screen shown again after the one it started has closed: stopped, then restarted and resumed. */
    protected void comeBackTo(Activity activity) {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == activity) {
                controller.pause().stop().restart().start().resume();
            }
        }
        idle();
    }

    /** Shown dialogs (latest first), then the activity's window. */
    protected static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    /** A shown label (not an edit box) holding text, outside closed drawers. */
    protected static TextView search(View view, String text) {
        return search(view, text, false);
    }

    protected static TextView search(View view, String text, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        String label = view instanceof TextView && !(view instanceof EditText) ? ((TextView) view).getText().toString() : null;
        if (label != null && (exact ? label.equals(text) : label.contains(text))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group instanceof DrawerLayout ? Math.min(1, group.getChildCount()) : group.getChildCount();
            for (int i = 0; i < count; i++) {
                TextView found = search(group.getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static TextView find(Activity activity, String text) {
        return find(activity, text, false);
    }

    protected static TextView find(Activity activity, String text, boolean exact) {
        for (View root : roots(activity)) {
            TextView found = search(root, text, exact);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static TextView shown(Activity activity, String text) throws InterruptedException {
        return waitFor(() -> find(activity, text));
    }

    protected static void gone(Activity activity, String text) throws InterruptedException {
        waitFor(() -> find(activity, text) == null);
    }

    /** Taps the view, or its nearest clickable ancestor, or the list row holding it. */
    protected static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + view);
    }

    /** A finger pressed on the view and lifted, for views that listen to touches rather than clicks. */
    protected static void touch(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the label reading exactly text, or else the first holding it. */
    protected static void tap(Activity activity, String text) throws InterruptedException {
        long exactUntil = System.currentTimeMillis() + 5000;
        click(waitFor(() -> find(activity, text, true) != null ? find(activity, text, true)
                : System.currentTimeMillis() > exactUntil ? find(activity, text) : null));
    }

    /** Types into the edit box at id (or the one inside it). */
    protected static void type(View root, int id, String text) {
        View view = root.findViewById(id);
        EditText edit = view instanceof EditText ? (EditText) view : first(view, EditText.class);
        edit.setText(text);
        idle();
    }

    protected static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void menu(Activity activity, int id) {
        activity.invalidateOptionsMenu();
        idle();
        assertTrue(shadowOf(activity).clickMenuItem(id));
        idle();
    }

    protected static void selectTab(Activity activity, int index) {
        first(activity.getWindow().getDecorView(), TabLayout.class).getTabAt(index).select();
        // The pager's slide to the page is drawn frame by frame; it ends on the page at once here.
        first(activity.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class).setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the first row of the list on screen (in a pager, the current page's). */
    protected static void firstRow(Activity activity) throws InterruptedException {
        View row = waitFor(() -> {
            List<ViewGroup> lists = new ArrayList<>();
            lists(activity.findViewById(android.R.id.content), lists);
            for (ViewGroup list : lists) {
                int[] at = new int[2];
                list.getLocationOnScreen(at);
                if (list.getChildCount() > 0 && at[0] >= 0 && at[0] < activity.getWindow().getDecorView().getWidth()) {
                    return list.getChildAt(0);
                }
            }
            return null;
        });
        if (row.getParent() instanceof AdapterView) {
            click(row);
        } else {
            row.performClick();
            idle();
        }
    }

    protected static void lists(View view, List<ViewGroup> into) {
        if (view instanceof RecyclerView || view instanceof AdapterView) {
            into.add((ViewGroup) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** The roster, with the day of the stand-in server's "@days" shifts selected in its week strip. */
    protected Activity rosterOn(int days) throws Exception {
        Activity roster = drawer(home(), R.id.icon_manager_roster);
        String day = Integer.toString(LocalDate.now(ZoneOffset.UTC).plusDays(days).getDayOfMonth());
        RosterNavigatorItemView item = waitFor(() -> dayItem(roster.getWindow().getDecorView(), day));
        item.performClick();
        idle();
        return roster;
    }

    protected static RosterNavigatorItemView dayItem(View view, String day) {
        if (view instanceof RosterNavigatorItemView) {
            TextView number = view.findViewById(R.id.roster_navigator_item_ids_day_number);
            return number.getText().toString().equals(day) ? (RosterNavigatorItemView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RosterNavigatorItemView found = dayItem(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static List<SectionItemView> sectionItems(View view, List<SectionItemView> into) {
        if (view instanceof SectionItemView) {
            into.add((SectionItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sectionItems(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The shift offer so-1 (Sam Ortiz's closing shift, Jamie Fox volunteering) opened from the shift offers list. */
    protected Activity offerDetails() throws Exception {
        Activity offers = drawer(home(), R.id.icon_manager_shift_offers);
        assertEquals(ManagerShiftOffersPhoneActivity.class, offers.getClass());
        tap(offers, "Sam Ortiz");
        Activity details = next(offers);
        assertEquals(ManagerShiftOfferDetailsActivity.class, details.getClass());
        shown(details, "Jamie Fox");
        return details;
    }

    // ------------------------------------------------------------------ home

    @Test
    public void homeCountsOpenTheirScreens() throws Exception {
        Activity home = home();
        assertEquals(ManagerHomeActivity.class, home.getClass());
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
        List<String> opened = new ArrayList<>();
        for (SectionItemView item : sectionItems(home.findViewById(R.id.manager_home_today_section), sectionItems(home.findViewById(R.id.manager_home_upcoming_section), new ArrayList<>()))) {
            TextView text = item.findViewById(R.id.home_section_item_layout_text);
            if (!item.isShown() || text.getText().length() == 0) {
                continue;
            }
            item.performClick();
            idle();
            Intent started = shadowOf(home).getNextStartedActivity();
            String type = item.getClass().getSimpleName();
            Class<?> expected = null;
            for (Map.Entry<String, Class<?>> target : targets.entrySet()) {
                if (type.contains(target.getKey())) {
                    expected = target.getValue();
                }
            }
            assertEquals(type, expected.getName(), started.getComponent().getClassName());
            opened.add(type);
        }
        assertTrue(opened.toString(), opened.size() >= 4);
    }

    @Test
    public void applicantsTabCountsEachSavedFilter() throws Exception {
        Activity home = home();
        selectTab(home, 1);
        // No filter saved yet: the one "all applicants" counter.
        RecyclerView counters = waitFor(() -> {
            RecyclerView list = first(home.findViewById(android.R.id.content), RecyclerView.class);
            return list != null && list.getChildCount() > 0 ? list : null;
        });
        assertEquals(1, counters.getChildCount());
        TextView all = counters.getChildAt(0).findViewById(R.id.home_section_item_layout_text);
        waitFor(() -> all.getText().toString().matches("[1-9]\\d* .+"));
        counters.getChildAt(0).performClick();
        idle();
        assertEquals(ManagerJobApplicationsActivity.class, next(home).getClass());
    }

    // ------------------------------------------------------------------ roster and shifts

    @Test
    public void rosterShowsTheDayAndWhoIsWorkingNow() throws Exception {
        Activity roster = rosterOn(2);
        shown(roster, "Sam Ortiz");
        shown(roster, "Jamie Fox");
        assertNull(find(roster, "Erin Park"));

        // Nobody's shift runs now, so the live roster (the same screen, switched) is empty.
        roster.findViewById(R.id.icon_manager_currently_working).performClick();
        idle();
        waitFor(() -> roster.findViewById(R.id.no_items_layout).isShown());
        assertNull(find(roster, "Sam Ortiz"));
    }

    @Test
    public void shiftReassignedAfterConfirmingItsConflict() throws Exception {
        Activity roster = rosterOn(2);
        tap(roster, "Sam Ortiz");
        Activity details = next(roster);
        assertEquals(ManagerShiftEditDetailsActivity.class, details.getClass());
        // Jamie Fox works the bar that afternoon: listed, but as not available.
        tap(details, "Jamie Fox");
        Activity reassign = next(details);
        assertEquals(ManagerShiftEditResponseActivity.class, reassign.getClass());
        shown(reassign, "Not available at this time");
        menu(reassign, android.R.id.button2);
        shown(reassign, "Reassigning to Jamie Fox breaks a scheduling rule");
        tap(reassign, "Reassign anyway");
        waitFor(() -> reassign.isFinishing());

        // Back on the roster, Sam's closing shift is Jamie's now.
        returnTo(details, reassign);
        waitFor(() -> details.isFinishing());
        returnTo(roster, details);
        waitFor(() -> find(roster, "Jamie Fox") != null && find(roster, "Sam Ortiz") == null);
    }

    // ------------------------------------------------------------------ shift offers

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
        type(denyAll.getWindow().getDecorView(), R.id.comment, "Shift cancelled");
        denyAll.findViewById(R.id.manager_shift_offer_deny_all_button).performClick();
        idle();
        waitFor(() -> denyAll.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(denyAll).getResultCode());
    }

    // ------------------------------------------------------------------ time off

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
        // Reloaded from the server: the reply note is the manager's comment now.
        shown(details, "Congratulations");
        waitFor(() -> !details.findViewById(R.id.buttons_row).isShown());
    }

    // ------------------------------------------------------------------ contacts, availabilities, documents

    protected Activity contact(String name) throws Exception {
        Activity contacts = drawer(home(), R.id.icon_manager_contacts);
        assertEquals(ManagerContactsActivity.class, contacts.getClass());
        tap(contacts, name);
        Activity details = next(contacts);
        assertEquals(ManagerContactDetailsActivity.class, details.getClass());
        return details;
    }

    @Test
    public void contactDetailsCallAndMail() throws Exception {
        Activity details = contact("Erin Park");
        shown(details, "555-0111");
        shown(details, "employee@example.com");
        shown(details, "Cashier");
        shown(details, "Dana Park");
        shown(details, "2021");
        details.findViewById(R.id.cellphone_layout).findViewById(R.id.call_button).performClick();
        Intent call = started(details);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:555-0111", call.getDataString());
        details.findViewById(R.id.email_button).performClick();
        Intent mail = started(details);
        assertEquals("employee@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void availabilitiesViewedAndEdited() throws Exception {
        Activity details = contact("Erin Park");
        shown(details, "Family day");
        click(((AvailabilitiesTableWidget) details.findViewById(R.id.availabilities_section)).getHeaderCustomView());
        Activity availabilities = next(details);
        assertEquals(ManagerAvailabilitiesActivity.class, availabilities.getClass());
        shown(availabilities, "Family day");
        tap(availabilities, "Family day");
        Activity day = next(availabilities);
        assertEquals(ManagerAvailabilityDetailsActivity.class, day.getClass());
        type(day.getWindow().getDecorView(), R.id.comment, "Church");
        menu(day, android.R.id.button2);
        waitFor(() -> day.isFinishing());
        returnTo(availabilities, day);
        shown(availabilities, "Church");
    }

    /** Robolectric's camera with a fixed-focus lens, as many devices have, that takes a small JPEG. */
    @Implements(Camera.class)
    public static class ShadowDocumentCamera extends ShadowCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_FIXED);
            return parameters;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
            jpeg.onPictureTaken(picture.toByteArray(), null);
        }
    }

    @Test
    @Config(shadows = ShadowDocumentCamera.class)
    public void documentCapturedReviewedNamedAndUploaded() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Activity details = contact("Erin Park");
        click(waitFor(() -> details.findViewById(R.id.contact_details_doc_upload_view_doc_list)));
        Activity documents = next(details);
        assertEquals(ManagerEmployeeDocumentsListActivity.class, documents.getClass());
        shown(documents, "Form I-9");

        click(details.findViewById(R.id.i9_button));
        tap(details, "Form I-9");
        Activity capture = next(details);
        assertEquals(DocumentCaptureActivity.class, capture.getClass());
        capture.findViewById(R.id.camera_shutter_button).performClick();
        idle();
        Activity review = next(capture);
        assertEquals(DocumentReviewActivity.class, review.getClass());
        click(waitFor(() -> review.findViewById(R.id.proceed)));
        tap(review, "No");
        type(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.name_edit, "Passport");
        tap(review, "Upload");
        shown(review, "The document was uploaded.");
        tap(review, "OK");
        waitFor(() -> review.isFinishing());

        click(details.findViewById(R.id.contact_details_doc_upload_view_doc_list));
        shown(next(details), "Passport");
    }

    // ------------------------------------------------------------------ messages

    @Test
    public void messageComposedInBothLanguagesThenDeleted() throws Exception {
        Activity messages = drawer(home(), R.id.icon_manager_messages);
        assertEquals(ManagerMessagesActivity.class, messages.getClass());
        shown(messages, "Team meeting Friday at 8am.");
        messages.findViewById(R.id.fab).performClick();
        idle();
        Activity compose = next(messages);
        assertEquals(ManagerMessageDetailsActivity.class, compose.getClass());
        compose.findViewById(R.id.one_location_option).performClick();
        type(compose.getWindow().getDecorView(), R.id.english_note, "Inventory count Sunday.");
        compose.findViewById(R.id.spanish_translation_link).performClick();
        type(compose.getWindow().getDecorView(), R.id.spanish_note, "Inventario el domingo.");
        menu(compose, android.R.id.button2);
        waitFor(() -> compose.isFinishing());

        comeBackTo(messages);
        Activity list = messages;
        TextView message = shown(list, "Inventory count Sunday.");
        View row = message;
        while (row.findViewById(R.id.delete_mark) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.delete_mark).performClick();
        idle();
        tap(list, "Delete");
        gone(list, "Inventory count Sunday.");
        shown(list, "Team meeting Friday at 8am.");
    }

    // ------------------------------------------------------------------ I-9s

    @Test
    public void i9sFilteredByOverdueAndStatusAndSorted() throws Exception {
        Activity i9s = drawer(home(), R.id.icon_manager_i9);
        assertEquals(ManagerI9sActivity.class, i9s.getClass());
        // By due date: Sam's is 45 days overdue, Erin's due in three days; Jamie's is complete.
        waitFor(() -> find(i9s, "Sam Ortiz") != null && find(i9s, "Erin Park") != null);
        assertTrue(rowIndex(find(i9s, "Sam Ortiz")) < rowIndex(find(i9s, "Erin Park")));
        assertNull(find(i9s, "Jamie Fox"));

        i9s.findViewById(R.id.drawer_i9_sort_by_layout_ids_sort_by_name).performClick();
        waitFor(() -> rowIndex(find(i9s, "Erin Park")) < rowIndex(find(i9s, "Sam Ortiz")));

        // Overdue ones only.
        i9s.findViewById(R.id.drawer_i9_overdue_status_layout_ids_show_not_overdue).performClick();
        gone(i9s, "Erin Park");
        shown(i9s, "Sam Ortiz");
        i9s.findViewById(R.id.drawer_i9_overdue_status_layout_ids_show_not_overdue).performClick();
        shown(i9s, "Erin Park");

        // Without open E-Verify cases and I-9s waiting for the employee: Erin's waits for her.
        i9s.findViewById(R.id.drawer_i9_display_layout_ids_show_active_e_verify).performClick();
        i9s.findViewById(R.id.drawer_i9_display_layout_ids_show_waiting_for_employee).performClick();
        gone(i9s, "Erin Park");
        shown(i9s, "Sam Ortiz");
    }

    protected static int rowIndex(View view) {
        View v = view;
        while (!(v.getParent() instanceof AdapterView) && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return ((ViewGroup) v.getParent()).indexOfChild(v);
    }

    // ------------------------------------------------------------------ learning

    @Test
    public void learnTabsOpenTheirDetails() throws Exception {
        Activity learn = drawer(home(), R.id.icon_manager_courses);
        assertEquals(ManagerLearnActivity.class, learn.getClass());
        Class<?>[] details = {ManagerCourseDetailsActivity.class, ManagerCourseCompletedDetailsActivity.class,
                ManagerAssignmentDetailsActivity.class, ManagerAssignmentCompletedDetailsActivity.class};
        for (int tab = 0; tab < details.length; tab++) {
            selectTab(learn, tab);
            firstRow(learn);
            Activity opened = next(learn);
            assertEquals(details[tab], opened.getClass());
            waitFor(() -> find(opened, "Food Safety Basics") != null || find(opened, "Customer Service") != null);
        }
    }

    // ------------------------------------------------------------------ milestones

    @Test
    public void milestonesCalendarDayOpensItsDetails() throws Exception {
        Activity calendar = drawer(home(), R.id.icon_manager_milestones);
        assertEquals(ManagerMilestonesCalendarActivity.class, calendar.getClass());
        MonthCalendarView month = waitFor(() -> first(calendar.findViewById(android.R.id.content), MonthCalendarView.class));
        waitFor(() -> month.getWidth() > 0);
        long now = android.os.SystemClock.uptimeMillis();
        float x = month.getWidth() / 2f;
        float y = month.getHeight() * 0.75f;
        month.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
        Activity day = next(calendar);
        assertEquals(ManagerMilestonesDetailsActivity.class, day.getClass());
        waitFor(() -> day.findViewById(R.id.day).isShown());
    }

    // ------------------------------------------------------------------ job applications

    protected Activity application(Activity applications, String name) throws Exception {
        tap(applications, name);
        Activity details = next(applications);
        assertEquals(ManagerJobApplicationDetailsActivity.class, details.getClass());
        return details;
    }

    @Test
    public void jobApplicationDetailsWithNotes() throws Exception {
        Activity applications = drawer(home(), R.id.icon_manager_applicants);
        assertEquals(ManagerJobApplicationsActivity.class, applications.getClass());
        Activity details = application(applications, "Alex Doe");
        shown(details, "Cashier");
        assertTrue(details.findViewById(R.id.availability_widget).isShown());
        // Work history and notes open collapsed; their headers expand them.
        click(waitFor(() -> details.findViewById(R.id.employment_history_widget).findViewById(R.id.touch_area)));
        shown(details, "Bean There");
        click(details.findViewById(R.id.notes_widget).findViewById(R.id.touch_area));
        shown(details, "Strong phone screen");
        assertTrue(details.findViewById(R.id.job_fit_flag_icon).isShown());

        click(((com.calrirel.android.ui.widgets.collapsible.ManagerJobApplicationNotesWidget) details.findViewById(R.id.notes_widget)).getHeaderCustomView());
        waitFor(() -> details.findViewById(R.id.add_person_note_button));
        type(details.findViewById(R.id.operation_area), R.id.comment, "Second interview set");
        menu(details, android.R.id.button2);
        shown(details, "Second interview set");
    }

    @Test
    public void jobApplicationAndResumeDownloadsCarryTheSessionCookie() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity details = application(drawer(home(), R.id.icon_manager_applicants), "Alex Doe");
        DownloadManager downloads = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
        click(waitFor(() -> details.findViewById(R.id.download_job_application_widget).findViewById(R.id.download_file_text)));
        click(details.findViewById(R.id.download_resume_widget).findViewById(R.id.download_file_text));
        waitFor(() -> shadowOf(downloads).getRequestCount() == 2);
        List<String> paths = new ArrayList<>();
        for (long id = 0; id < 100 && paths.size() < 2; id++) {
            DownloadManager.Request request = shadowOf(downloads).getRequest(id);
            if (request == null) {
                continue;
            }
            paths.add(shadowOf(request).getUri().getPath());
            assertTrue(shadowOf(request).getRequestHeaders().toString(), shadowOf(request).getRequestHeaders().toString().contains("FedAuth="));
        }
        assertTrue(paths.toString(), paths.contains("/api/mobile/mgr/jobapplication/ja-1/as-pdf"));
        assertTrue(paths.toString(), paths.contains("/api/mobile/mgr/jobapplication/ja-1/resume"));
    }

    /** Opens the add-filter screen from the last tab and steps through its jobs and options to the name. */
    protected Activity addFilterNameStep(Activity applications) throws Exception {
        TabLayout tabs = first(applications.getWindow().getDecorView(), TabLayout.class);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        idle();
        touch(waitFor(() -> applications.findViewById(R.id.add_filter)));
        Activity edit = next(applications);
        assertEquals(ManagerJobApplicationEditFilterActivity.class, edit.getClass());
        waitFor(() -> edit.findViewById(R.id.selection_count));
        menu(edit, android.R.id.button2);
        waitFor(() -> ((androidx.fragment.app.FragmentActivity) edit).getSupportFragmentManager().findFragmentByTag("additional_filter_options_fragment"));
        menu(edit, android.R.id.button2);
        waitFor(() -> edit.findViewById(R.id.filter_name));
        return edit;
    }

    /** Names the filter on the name step and saves it; back on the job applications screen. */
    protected void saveFilter(Activity applications, Activity edit, String name) throws Exception {
        type(edit.findViewById(R.id.filter_name), R.id.filter_name, name);
        menu(edit, android.R.id.button2);
        waitFor(() -> edit.isFinishing());
        returnTo(applications, edit);
    }

    protected void addFilter(Activity applications, String name) throws Exception {
        saveFilter(applications, addFilterNameStep(applications), name);
    }

    @Test
    public void filtersAddedReorderedAndDeleted() throws Exception {
        Activity applications = drawer(home(), R.id.icon_manager_applicants);
        addFilter(applications, "Cashiers");
        addFilter(applications, "Baristas");
        shown(applications, "Cashiers");
        shown(applications, "Baristas");

        menu(applications, android.R.id.button2);
        Activity manage = next(applications);
        assertEquals(ManagerJobApplicationsManageFiltersActivity.class, manage.getClass());
        RecyclerView list = waitFor(() -> {
            RecyclerView r = first(manage.findViewById(android.R.id.content), RecyclerView.class);
            return r != null && r.getChildCount() == 2 ? r : null;
        });
        assertTrue(rowIndex(shown(manage, "Cashiers")) < rowIndex(shown(manage, "Baristas")));
        // Held and moved up most of a row: far enough to swap, short of the list's edge (where the list would scroll).
        drag(list, list.getChildAt(1), 0, -list.getChildAt(1).getHeight() * 0.8f, true);
        waitFor(() -> rowIndex(find(manage, "Baristas")) < rowIndex(find(manage, "Cashiers")));
        drag(list, list.getChildAt(0), list.getWidth(), 0, false);
        tap(manage, "Yes");
        gone(manage, "Baristas");

        // The home screen's applicants tab counts what is left: all applicants and the one filter.
        Activity home = drawer(applications, R.id.icon_manager_home);
        selectTab(home, 1);
        shown(home, "Cashiers");
        assertNull(find(home, "Baristas"));
    }

    /** Presses on the row, moves it by dx/dy in steps and lets go; a long press first starts a drag. */
    protected static void drag(RecyclerView list, View row, float dx, float dy, boolean longPress) {
        long start = android.os.SystemClock.uptimeMillis();
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        }
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(start, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // ------------------------------------------------------------------ alerts

    @Test
    public void applicantAlertAddedForALocation() throws Exception {
        Activity alerts = drawer(home(), R.id.icon_manager_applicants_alerts);
        assertEquals(ManagerJobApplicationsAlertsActivity.class, alerts.getClass());
        touch(waitFor(() -> alerts.findViewById(R.id.add_alert)));
        Activity edit = next(alerts);
        assertEquals(ManagerJobApplicationEditAlertActivity.class, edit.getClass());
        tap(edit, "Downtown");
        waitFor(() -> ((androidx.fragment.app.FragmentActivity) edit).getSupportFragmentManager().findFragmentByTag("select_jobs_fragment") != null
                && edit.findViewById(R.id.selection_count) != null);
        menu(edit, android.R.id.button2);
        waitFor(() -> edit.isFinishing());
        returnTo(alerts, edit);
        shown(alerts, "Downtown");
    }

    // ------------------------------------------------------------------ action items

    @Test
    public void managerActionItemsListed() throws Exception {
        Activity items = drawer(home(), R.id.drawer_ids_action_items);
        assertEquals(ActionItemsActivity.class, items.getClass());
        // The manager's one item is acknowledged: on the completed tab; Erin's are not the manager's.
        selectTab(items, 1);
        tap(items, "Manager policy update");
        Activity item = next(items);
        assertEquals(ActionItemDetailsActivity.class, item.getClass());
        shown(item, "Please review the new policy.");
        assertNull(find(items, "Welcome"));
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void filterNameRequiredAndUnique() throws Exception {
        Activity applications = drawer(home(), R.id.icon_manager_applicants);
        addFilter(applications, "Cashiers");
        Activity edit = addFilterNameStep(applications);
        // Without a name nothing is saved.
        menu(edit, android.R.id.button2);
        assertFalse(edit.isFinishing());
        // Names are compared without case.
        type(edit.findViewById(R.id.filter_name), R.id.filter_name, "cashiers");
        menu(edit, android.R.id.button2);
        assertFalse(edit.isFinishing());
        shown(edit, "A filter with this name already exists.");
        saveFilter(applications, edit, "Cashiers 2");
        shown(applications, "Cashiers 2");
    }

    @Test
    public void timeOffReplyLongerThanTheNoteLimitIsNotSent() throws Exception {
        Activity list = drawer(home(), R.id.icon_manager_time_off);
        tap(list, "Erin Park");
        Activity details = next(list);
        shown(details, "Wedding");
        details.findViewById(R.id.deny_button).performClick();
        idle();
        StringBuilder note = new StringBuilder();
        while (note.length() <= 144) {
            note.append("Too busy that week. ");
        }
        type(details.findViewById(R.id.comment), R.id.comment, note.toString());
        menu(details, android.R.id.button2);
        shown(details, "The note is too long. Keep it to 144 characters.");
        tap(details, "OK");
        // Still pending: the manager can still decide.
        assertTrue(details.findViewById(R.id.manager_edit_note_row).isShown());
        assertNull(find(details, "Too busy that week."));
    }

    @Test
    public void shiftNotReassignedWhenTheConflictIsNotApproved() throws Exception {
        Activity roster = rosterOn(2);
        tap(roster, "Sam Ortiz");
        Activity details = next(roster);
        tap(details, "Jamie Fox");
        Activity reassign = next(details);
        menu(reassign, android.R.id.button2);
        shown(reassign, "Reassigning to Jamie Fox breaks a scheduling rule");
        tap(reassign, "Don’t approve");
        assertFalse(reassign.isFinishing());
        assertNull(find(reassign, "Reassigning to Jamie Fox"));
        // The roster still gives the shift to Sam.
        roster.findViewById(R.id.icon_manager_roster).performClick();
        idle();
        shown(roster, "Sam Ortiz");
    }
}
