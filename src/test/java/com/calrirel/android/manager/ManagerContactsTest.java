/*
 * Robolectric tests that walk the manager app from its home screen, through the drawer, into the
 * contacts list and one contact's details, and from there into contact actions, availability
 * editing and document capture and upload. The contact helper is the shared entry point;
 * availabilitiesOf builds on it, and savingSunday builds on that, handing back an
 * ActivityController so a test can recreate or destroy the day screen while its save reply is
 * still pending. Two Camera shadows, the second extending the first, replace the device camera,
 * and cameraDevice must run before any capture flow so a back camera, the camera feature, the
 * permission and storage figures exist. The last test calls the upload request's outcome handler
 * directly, without going through the server.
 */
package com.calrirel.android.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.employeedocuments.DocumentUploadLoader;
import com.calrirel.android.employeedocuments.DocumentUploadRequest;
import com.calrirel.android.employeedocuments.EmployeeDocumentType;
import com.calrirel.android.login.LoginFlow;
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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manager's contacts, with an employee's availabilities and documents. */
public class ManagerContactsTest extends ManagerTestBase {

    /**
     * Asserts the activity class at each hop, so a changed drawer icon or list row fails here
     * rather than somewhere later in a test; it returns the details screen started from the row
     * with the given name.
     */
    protected Activity contact(String name) throws Exception {
        Activity contacts = drawer(home(), R.id.icon_manager_contacts);
        assertEquals(ManagerContactsActivity.class, contacts.getClass());
        tap(contacts, name);
        Activity details = next(contacts);
        assertEquals(ManagerContactDetailsActivity.class, details.getClass());
        return details;
    }



    @Test
    public void longContactListShowsItsSearchBoxWhichFinds() throws Exception {
        // More people at Downtown than the list shows without its search box.
        StringBuilder people = new StringBuilder();
        // Builds eight extra people whose ids differ only in their last digit, 0 to 7; each entry
        // ends with a comma so the block can sit in front of the array's existing first entry.
        for (int i = 0; i < 8; i++) {
            people.append("{\"Id\": \"3f2c8a1e-5b7d-4c90-9e61-0a4d2b7c1f0").append(i).append("\", \"FirstName\": \"Temp\", \"LastName\": \"Worker")
                    .append(i).append("\", \"Units\": [{\"BusinessUnitId\": \"bu-1\", \"JobPositions\": [], \"Availabilities\": []}]},");
        }
        // The regex escapes the bracket and inserts the block just after it, so the JSON becomes
        // "People": [{...Worker0...}, ... {...Worker7...}, followed by the original entries, which
        // stays valid JSON.
        restartServer(data -> data.replaceFirst("\"People\": \\[", "\"People\": [" + people));
        Activity contacts = drawer(home(), R.id.icon_manager_contacts);
        // The lambda returns null until the box both exists and is shown, so a search area that is
        // laid out but hidden does not end the wait.
        View search = waitFor(() -> {
            View box = contacts.findViewById(R.id.search_area_widget);
            return box != null && box.isShown() ? box : null;
        });
        // One match shown and another contact gone proves that the search filters the rows, not
        // just that the searched name exists somewhere in the list.
        type(search, R.id.search_edit_text, "Ortiz");
        shown(contacts, "Sam Ortiz");
        gone(contacts, "Erin Park");
    }

    @Test
    public void contactDetailsCallAndMail() throws Exception {
        Activity details = contact("Erin Park");
        shown(details, "555-0111");
        shown(details, "employee@example.com");
        // The sections start collapsed on a phone; each opens at a tap on its header.
        tap(details, "Jobs");
        shown(details, "Cashier");
        tap(details, "Emergency contact");
        shown(details, "Dana Park");
        tap(details, "Birthday and hire date");
        shown(details, "2021");
        // Looking inside the cellphone layout picks that row's call button even if other views
        // share the call_button id.
        details.findViewById(R.id.cellphone_layout).findViewById(R.id.call_button).performClick();
        Intent call = started(details);
        // ACTION_DIAL only opens the dialer with the number filled in, so the screen needs no call
        // permission; the data is a tel: URI built from the shown number.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:555-0111", call.getDataString());
        details.findViewById(R.id.email_button).performClick();
        Intent mail = started(details);
        // EXTRA_EMAIL holds a String array of recipients; only the first one is checked.
        assertEquals("employee@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }


    /** In the start's graphics mode the details banner shows the stand-in's picture of a person with a photo. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contactDetailsShowThePersonsPhoto() throws Exception {
        // NATIVE graphics mode makes View.draw really rasterise pixels, without which the sampled
        // pixel could not show the photo's colour.
        Activity details = contact("Erin Park");
        View avatar = details.findViewById(R.id.avatar);
        // The stand-in paints a white figure on a colour taken from the person id; the top middle has that colour.
        int colour = java.awt.Color.HSBtoRGB(("3f2c8a1e-5b7d-4c90-9e61-0a4d2b7c1e03".hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        // Each try makes a new bitmap at the avatar's current size and redraws it, so a photo that
        // arrives late is still caught on a later try.
        waitFor(() -> {
            Bitmap drawn = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
            avatar.draw(new Canvas(drawn));
            // The sample point is the horizontal middle and one eighth down from the top, away
            // from the figure drawn in the centre.
            int pixel = drawn.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 8);
            // A tolerance under 8 on each channel absorbs rounding from image compression and
            // scaling, while a plain placeholder avatar would still fail.
            return Math.abs(Color.red(pixel) - Color.red(colour)) < 8 && Math.abs(Color.green(pixel) - Color.green(colour)) < 8
                    && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 8;
        });
    }


    @Test
    public void availabilitiesViewedAndEdited() throws Exception {
        Activity details = contact("Erin Park");
        tap(details, "Availability");
        tap(details, "Sunday");
        shown(details, "Family day");
        // The availabilities table's header view, not its rows, opens the full availabilities
        // screen.
        click(((AvailabilitiesTableWidget) details.findViewById(R.id.availabilities_section)).getHeaderCustomView());
        Activity availabilities = next(details);
        assertEquals(ManagerAvailabilitiesActivity.class, availabilities.getClass());
        shown(availabilities, "Family day");
        tap(availabilities, "Family day");
        Activity day = next(availabilities);
        assertEquals(ManagerAvailabilityDetailsActivity.class, day.getClass());
        // The comment field sits in the window's decor view, which the type helper searches.
        type(day.getWindow().getDecorView(), R.id.comment, "Church");
        // button2 is the day screen's save action; the screen finishes only after the save's reply
        // has been handled.
        menu(day, android.R.id.button2);
        waitFor(() -> day.isFinishing());
        // Returning to the list screen makes it show the saved comment, which proves the change
        // was stored and not just typed.
        returnTo(availabilities, day);
        shown(availabilities, "Church");
    }

    /** The phone turned while the day's save runs: the screen comes back, and the save, still running, closes it. */
    @Test
    public void availabilitySavedWhileThePhoneTurns() throws Exception {
        Activity availabilities = availabilitiesOf("Erin Park");
        ActivityController<ManagerAvailabilityDetailsActivity> day = savingSunday(availabilities);
        // Recreation destroys the day activity and builds a new one as a rotation would, while the
        // save begun before it is still in flight.
        day.recreate();
        // The controller's get() returns the rebuilt instance only after recreate, so this read
        // must come after it.
        Activity turned = day.get();
        // The finish comes from the save started by the instance that was destroyed, now delivered
        // to the rebuilt one.
        waitFor(() -> turned.isFinishing());
        returnTo(availabilities, turned);
        shown(availabilities, "Church");
        // Ends the rebuilt activity's lifecycle so it does not carry over into later tests.
        day.pause().stop().destroy();
    }

    /** The screen left (back) while the day's save runs: it closes without a crash. */
    @Test
    public void availabilityScreenLeftWhileSaving() throws Exception {
        ActivityController<ManagerAvailabilityDetailsActivity> day = savingSunday(availabilitiesOf("Erin Park"));
        // Back is pressed before the main looper has run, so the save's reply is still pending.
        day.get().onBackPressed();
        day.pause().stop().destroy();
        // Running the looper after destroy delivers the pending save reply to a destroyed screen,
        // which is where a crash would appear.
        idle();
        assertTrue(day.get().isDestroyed());
    }

    /** Erin's day opened after the manager's own data failed to refresh (server down) and the server is back: the day shows. */
    @Test
    public void availabilityDayShowsAfterTheOwnDataRefreshFailed() throws Exception {
        Activity availabilities = availabilitiesOf("Erin Park");
        // With the server stopped, the manager's own data load has to fail; the wait below holds
        // until its phase is ERROR.
        server.stop();
        MeRepository.getInstance().requestForegroundLoad();
        waitFor(() -> MeRepository.getInstance().getStatus().phase == LoadState.ERROR);
        // The identity transform brings the server back with unchanged data.
        restartServer(data -> data);
        tap(availabilities, "Family day");
        shown(next(availabilities), "Sunday");
        // The refresh also has each open screen rebuild its drawer through an AsyncTask: let those land before the screens close.
        CountDownLatch rebuilt = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in the order they were submitted, so this
        // countdown runs only after the drawer-rebuild tasks queued before it have finished;
        // idle() then delivers their results on the main looper.
        AsyncTask.SERIAL_EXECUTOR.execute(rebuilt::countDown);
        rebuilt.await();
        idle();
    }

    /** Erin's availabilities screen, opened from her contact details. */
    private Activity availabilitiesOf(String name) throws Exception {
        // Repeats the steps of availabilitiesViewedAndEdited up to the full list and returns once
        // the day's row text is visible there.
        Activity details = contact(name);
        tap(details, "Availability");
        tap(details, "Sunday");
        shown(details, "Family day");
        click(((AvailabilitiesTableWidget) details.findViewById(R.id.availabilities_section)).getHeaderCustomView());
        Activity availabilities = next(details);
        shown(availabilities, "Family day");
        return availabilities;
    }

    /** Sunday's screen, its comment changed and save tapped; the reply is not in yet (the main looper has not run since). */
    private ActivityController<ManagerAvailabilityDetailsActivity> savingSunday(Activity availabilities) throws Exception {
        tap(availabilities, "Family day");
        // Building the activity from the intent the tap started, instead of taking it with next(),
        // gives the test a controller for recreate and teardown; setup() takes it through create,
        // start and resume.
        ActivityController<ManagerAvailabilityDetailsActivity> day =
                Robolectric.buildActivity(ManagerAvailabilityDetailsActivity.class, started(availabilities)).setup();
        idle();
        type(day.get().getWindow().getDecorView(), R.id.comment, "Church");
        // Rebuilds the options menu after the edit, with idle() letting that land before the save
        // item is clicked.
        day.get().invalidateOptionsMenu();
        idle();
        // clickMenuItem returns false if no item handled the id, which fails the helper early; no
        // idle follows, so the save reply stays queued for the caller.
        assertTrue(shadowOf(day.get()).clickMenuItem(android.R.id.button2));
        return day;
    }

    /** Robolectric's camera with a fixed-focus lens, as many devices have, that takes a small JPEG. */
    @Implements(Camera.class)
    public static class ShadowDocumentCamera extends ShadowCamera {
        /**
         * Reports fixed focus as the only supported mode and as the current one.
         */
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_FIXED);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            return parameters;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            // A blank 40 by 30 bitmap compressed at JPEG quality 90 gives a small valid image;
            // only the jpeg callback is invoked, while shutter and raw are never called and the
            // camera argument is null.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
            jpeg.onPictureTaken(picture.toByteArray(), null);
        }
    }


    /** A device with a back camera that the app may use, and half of its storage free. */
    private static void cameraDevice() {
        // Back camera registered at index 0, the first index a camera lookup reaches.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers the files directory with 100000 blocks, 50000 of them free and 50000
        // available, that is half of the storage free.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 50000, 50000);
    }

    @Test
    @Config(shadows = ShadowDocumentCamera.class)
    public void documentCapturedReviewedNamedAndUploaded() throws Exception {
        cameraDevice();
        // Adds a front camera at index 1, so the device lists two cameras with the back one first.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);

        Activity details = contact("Erin Park");
        tap(details, "Upload document photos");
        // The document-list view appears only once the upload section has opened, so it is awaited
        // before it is clicked.
        click(waitFor(() -> details.findViewById(R.id.contact_details_doc_upload_view_doc_list)));
        Activity documents = next(details);
        assertEquals(ManagerEmployeeDocumentsListActivity.class, documents.getClass());
        shown(documents, "Form I-9");

        // The I-9 button opens a type chooser on the details screen; its rows are reached from the
        // label through two parents.
        click(details.findViewById(R.id.i9_button));
        // The chooser's rows answer touches, not clicks.
        touch((View) shown(details, "Form I-9").getParent().getParent());
        Activity capture = next(details);
        assertEquals(DocumentCaptureActivity.class, capture.getClass());
        capture.findViewById(R.id.camera_shutter_button).performClick();
        // The looper run delivers the shutter's picture callback, which starts the review screen.
        idle();
        Activity review = next(capture);
        assertEquals(DocumentReviewActivity.class, review.getClass());
        click(waitFor(() -> review.findViewById(R.id.proceed)));
        // "No" leads on to naming the document; the name is typed into the newest dialog's name
        // field.
        tap(review, "No");
        type(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.name_edit, "Passport");
        tap(review, "Upload");
        shown(review, "The document was uploaded.");
        tap(review, "OK");
        waitFor(() -> review.isFinishing());

        // Reopening the document list shows the name given at upload, which proves the upload and
        // its name reached the list.
        click(details.findViewById(R.id.contact_details_doc_upload_view_doc_list));
        shown(next(details), "Passport");
    }

    @Test
    public void documentTypeRowPressedAndSlidOffStartsNoCapture() throws Exception {
        cameraDevice();
        Activity details = contact("Erin Park");
        tap(details, "Upload document photos");
        click(waitFor(() -> details.findViewById(R.id.i9_button)));
        View row = (View) shown(details, "Form I-9").getParent().getParent();
        // Down at (10, 10), then up 50 ms later at 40 px below the row's bottom edge; for a 48 px
        // row, up lands at y = 88, outside the row.
        long now = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, row.getHeight() + 40, 0));
        idle();
        // Because the finger lifted outside the row, no capture screen may start and the row must
        // not stay checked.
        assertNull(shadowOf(details).getNextStartedActivity());
        assertFalse(((android.widget.Checkable) row).isChecked());
    }

    /** The document camera whose preview sizes are all wide (16:9) while its pictures are 4:3. */
    @Implements(Camera.class)
    public static class ShadowWidePreviewCamera extends ShadowDocumentCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            // Clears the inherited preview sizes and adds only two, both 16:9 (1920/1080 =
            // 1280/720 ≈ 1.78).
            Camera.Parameters parameters = super.getParameters();
            shadowOf(parameters).initSupportedPreviewSizes();
            shadowOf(parameters).addSupportedPreviewSize(1920, 1080);
            shadowOf(parameters).addSupportedPreviewSize(1280, 720);
            return parameters;
        }
    }

    @Test
    @Config(shadows = ShadowWidePreviewCamera.class)
    public void documentCapturedWithACameraWhosePreviewsAreShapedUnlikeItsPictures() throws Exception {
        cameraDevice();

        Activity details = contact("Erin Park");
        tap(details, "Upload document photos");
        click(waitFor(() -> details.findViewById(R.id.i9_button)));
        touch((View) shown(details, "Form I-9").getParent().getParent());
        Activity capture = next(details);
        assertEquals(DocumentCaptureActivity.class, capture.getClass());
        // The device creates the preview surface and reports its size.
        SurfaceView surface = first(capture.getWindow().getDecorView(), SurfaceView.class);
        // The test calls each holder callback itself, and iterates over a copy so a callback that
        // adds or removes itself mid-loop does not disturb it.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Reports the surface size at the view's own width and height, which is what the preview
        // sizing is chosen from before the shutter is pressed.
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, surface.getWidth(), surface.getHeight());
        idle();
        capture.findViewById(R.id.camera_shutter_button).performClick();
        idle();
        assertEquals(DocumentReviewActivity.class, next(capture).getClass());
    }

    @Test
    public void documentUploadRefusedForAnAppUpdateIsNotReportedAsUploaded() throws Exception {
        // The server's update-required reply (HTTP 406) reaches the task as APP_UPDATE_REQUIRED; the stand-in has no such rule.
        List<Result> results = new ArrayList<>();
        // The anonymous loader collects every result in a list instead of delivering it, so the
        // outcome can be read back directly.
        DocumentUploadLoader loader = new DocumentUploadLoader(RuntimeEnvironment.getApplication(),
                DocumentUploadLoader.createArgs("bu-1", "p-1", EmployeeDocumentType.FORM_I9, "Passport")) {
            @Override
            public void depositResult(Result result) {
                results.add(result);
            }
        };
        new DocumentUploadRequest("bu-1", "p-1", EmployeeDocumentType.FORM_I9, "Passport",
                new File[] {new File("scan.jpeg")}, loader).handleOutcome(LoginFlow.LoginOutcome.APP_UPDATE_REQUIRED);
        assertEquals(LoadState.ERROR, results.get(0).getStatus());
    }
}
