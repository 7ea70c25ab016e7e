/*
 * Runs the review and upload of one or more captured document photos for an employee. It keeps an
 * ordered list of page file paths and shows either a single-page review fragment for the page at
 * flowStep or a gallery of all pages. For a retake or an extra page it starts
 * DocumentCaptureActivity, and onActivityResult merges the returned path back into the list. Once
 * DocumentNameDialog supplies a name, uploadDocument attaches a headless SearchFragment whose
 * dataCallback passes the outcome to handleUploadResult; that method removes the fragment and
 * shows an alert whose buttons come back through onOkAction and onCancelAction. The page list,
 * step, names and type survive recreation through onSaveInstanceState and onCreate, and finishing
 * deletes the stored pages through EmployeeDocumentStorage.
 */
package com.calrirel.android.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.dialogs.ConfirmationDialog;
import com.calrirel.android.dialogs.DocumentNameDialog;
import com.calrirel.android.employeedocuments.EmployeeDocumentType;
import com.calrirel.android.logging.EmployeeDocumentStorage;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.loaders.SearchFragment;
import com.calrirel.android.loaders.SingleLoaderFragment;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.ui.callbacks.DataCallback;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.LoadingListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.DocumentReviewFragment;
import com.calrirel.android.ui.fragments.DocumentReviewGalleryFragment;
import com.calrirel.android.ui.util.ViewUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class DocumentReviewActivity extends BaseActivity
    implements FragmentLifecycleListener, FragmentCallbacks, DocumentNameDialog.DocumentNameListener {

    private static final String LOG_TAG = DocumentReviewActivity.class.getSimpleName();
    /**
     * These keys serve both as saved-state Bundle keys and as Intent extra keys for the launching
     * intent, the capture intent and the capture result. FILE_NAME_STATE is used for two values:
     * the saved document name and, in intents, a page file path.
     */
    private static final String FILE_NAMES_STATE = "file_names";
    private static final String FLOW_STEP_STATE = "flow_step";
    private static final String FILE_NAME_STATE = "file_nName";
    private static final String EMPLOYEE_ID_STATE = "id";
    private static final String EMPLOYEE_FIRSTNAME_STATE = "first_name";
    private static final String EMPLOYEE_LASTNAME_STATE = "last_name";
    private static final String RESOURCE_TYPE_STATE = "resource_type";
    private static final String WARNING_DISPLAYED_STATE = "warning_displayed";
    private static final String UPLOAD_SUCCESS_TAG = "document_upload_success";
    private static final String UPLOAD_FAILED_TAG = "document_upload_failed";
    /**
     * Values for pendingAction. onActivityResult sets ACTION_CHANGE_ALL for request code 1980 and
     * ACTION_CHANGE_SINGLE for 1981 when a page is replaced, and onResumeFragments reads the value
     * once. -1 means nothing is pending.
     */
    private static final int ACTION_CHANGE_ALL = 1;
    private static final int ACTION_CHANGE_SINGLE = 2;

    /**
     * Page paths in capture order, so a page's index is the flowStep value used to show or retake
     * it. An entry is added only when a capture result's index equals the current size.
     */
    private ArrayList<String> fileNames = new ArrayList<>();
    /**
     * Index of the page being reviewed or retaken. It starts at 0 and is overwritten by each
     * successful capture result.
     */
    private int flowStep;
    private int pendingAction = -1;
    /**
     * Document name chosen in DocumentNameDialog and passed to the upload search. It is unrelated
     * to the page paths in fileNames.
     */
    private String fileName;
    private EmployeeDocumentType documentType;
    private String employeeId;
    private String firstName;
    private String lastName;
    /**
     * Headless upload fragment. It is set only from uploadDocument until the posted removal in
     * handleUploadResult clears it. onCreate looks it up again by tag after recreation.
     */
    private SearchFragment presenterFragment;
    /**
     * Passed to confirmSaveOnLowStorage and carried through the capture round trip, so the
     * low-storage state shown once is fed back on the next capture.
     */
    private boolean warningDisplayed;

    /**
     * Loading and saving callback.
     */
    private final DataCallback<Result> dataCallback = new DataCallback<Result>() {

        // A load report from the presenter means the upload has started, so rotation is fixed and
        // progress shown. handleUploadResult undoes both.
        @Override
        public void onItemLoaded(Result result) {
            applyRotationOrientation();
            showProgressIndicator();
        }

        // Saves and deletes both end in handleUploadResult. The retry count goes in as appStatus
        // and is used only in log text.
        @Override
        public void onItemSaved(Result result) {
            handleUploadResult(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
        }

        @Override
        public void onItemDeleted(Result result) {
            handleUploadResult(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
        }

        @Override
        public void clear() {
            // NOP
        }
    };

    /**
     * Missing name, id or type is only logged; the upload still starts with whatever values are
     * set.
     */
    private void uploadDocument() {
        if (fileName == null  && Log2.isLevelEnabled(Log.ERROR)) {
            Log2.logVerbose(LOG_TAG + " - don't have a name for the upload file");
        }

        if (employeeId == null && Log2.isLevelEnabled(Log.ERROR)) {
            Log2.logVerbose(LOG_TAG + " - don't have an employee id");
        }

        if (documentType == null && Log2.isLevelEnabled(Log.ERROR)) {
            Log2.logVerbose(LOG_TAG + " - don't have a document type");
        }

        SingleLoaderFragment currentPresenter = presenterFragment;

        // A new presenter is added under the tag that onCreate uses to find it after recreation.
        // An existing one is only pointed back at dataCallback.
        if (currentPresenter == null) {
            presenterFragment = SearchFragment.newInstance(dataCallback);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(presenterFragment, "upload_presenter_fragment");
            fragmentTransaction.commit();
        } else {
            currentPresenter.setListener(dataCallback);
        }

        // commit() runs the add asynchronously, so search is posted to a later main-loop pass,
        // after the add has executed. It reads the field rather than a local so it uses the
        // presenter current at run time.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                presenterFragment.search(employeeId, documentType, fileName);
            }
        });


    }

    /**
     * Maps the upload status to an alert string resource, with -1 meaning success. For example,
     * HTTP_ERROR with 403 gives no_permissions, HTTP_ERROR with 500 gives document_upload_failed,
     * NO_CONNECTIVITY gives error_not_connected, and EXCEPTION keeps
     * generic_processing_request_message.
     */
    private void handleUploadResult(ResponseStatus status, int statusCode, int appStatus) {
        int alertMessage = R.string.generic_processing_request_message;

        switch (status) {
            case HTTP_ERROR:
            case NO_CONNECTIVITY:
            case EXCEPTION:
                if (Log2.isLevelEnabled(Log.DEBUG))  {
                    Log2.logTrace(LOG_TAG + " - doc upload failed - error - appStatus " + appStatus + " ; http " + statusCode);
                }

                if (status == ResponseStatus.HTTP_ERROR) {
                    if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        alertMessage = R.string.no_permissions;
                    } else {
                        alertMessage = R.string.document_upload_failed;
                    }
                } else if (status == ResponseStatus.NO_CONNECTIVITY) {
                    alertMessage = R.string.error_not_connected;
                }
                break;

            case OK:
                alertMessage = -1;
                break;
            // An unknown status keeps the generic message and so ends in the try-again or cancel
            // alert below.
            default:
                if (Log2.isLevelEnabled(Log.WARN))  {
                    Log2.logFatal(LOG_TAG + " - unknown status for document upload - status " + status + "; appStatus " + appStatus);
                }
        }

        final int localAlertMessage = alertMessage;
        final SingleLoaderFragment currentPresenter = presenterFragment;

        // The presenter is released now, and its removal is posted so it runs after this callback
        // returns. The field is cleared and rotation unlocked only once the removal has been
        // committed.
        if (currentPresenter != null) {
            currentPresenter.release(true);

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(presenterFragment);
                    fragmentTransaction.commit();

                    presenterFragment = null;

                    unlockOrientation();
                }
            });
        } else {
            unlockOrientation();
        }

        // Progress is hidden at once for every outcome, even when the presenter removal is still
        // pending.
        hideProgressIndicator();

        // The success alert's R.string.ok button makes onOkAction delete the pages and finish.
        if (localAlertMessage == -1) {
            showMessageAlert(R.string.document_upload_title,
                getString(R.string.document_upload_success),
                R.string.ok, -1, R.drawable.icon_approved_accepted,
                0,  UPLOAD_SUCCESS_TAG);
        } else if (localAlertMessage == R.string.no_permissions) {
            // A 403 offers refresh_me_data instead of a retry.
            showAlertWithMessage(R.string.document_upload_title,
                getString(R.string.no_permissions), R.string.refresh_me_data, UPLOAD_FAILED_TAG);
        } else {
            // Other failures offer R.string.try_again, which re-runs uploadDocument in onOkAction,
            // and R.string.cancel, which deletes the pages and finishes in onCancelAction.
            showMessageAlert(R.string.document_upload_title, getString(localAlertMessage), R.string.try_again, R.string.cancel,
                R.drawable.warning_error_sign, 0, UPLOAD_FAILED_TAG);
        }
    }

    /**
     * Shows the page at flowStep in a fresh review fragment. Nothing happens when flowStep is past
     * the last page, for example step 3 with 3 pages.
     */
    private void reloadPage() {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(LOG_TAG + "::reloadImage");
        }

        if (fileNames.size() > flowStep) {
            String fileName = fileNames.get(flowStep);

            FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();

            fragmentTransaction.replace(R.id.container,
                DocumentReviewFragment.newInstance(fileName, false, flowStep),
                "review_fragment");
            fragmentTransaction.commit();
        }

    }

    /**
     * Replaces whatever the container holds with a gallery built from the current page list.
     */
    private void showGalleryFragment() {
        DocumentReviewGalleryFragment reviewGalleryFragment = DocumentReviewGalleryFragment.newInstance(fileNames);

        FragmentTransaction fragmentTransaction =
            getSupportFragmentManager().beginTransaction();

        // On Lollipop and later, the review fragment slides down through a framework exit
        // transition. Older versions use custom transaction animations instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fragment reviewFragment = getSupportFragmentManager().findFragmentByTag("review_fragment");

            if (reviewFragment != null) {
                Transition slideDownTransition = TransitionInflater.from(this).inflateTransition(android.R.transition.slide_bottom);

                reviewFragment.setExitTransition(slideDownTransition);
            }
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.fragment_replace_in,
                R.anim.fragment_replace_out_slide);
        }

        fragmentTransaction.replace(R.id.container, reviewGalleryFragment,
                "gallery_fragment");

        fragmentTransaction.commit();
    }

    /**
     * The chosen name comes back through onDocumentNamed, which starts the upload.
     */
    private void showDocNameChooser() {

        DocumentNameDialog dnd = new DocumentNameDialog();
        dnd.setDocumentInfo(firstName, lastName, documentType);
        dnd.show(getSupportFragmentManager(), "doc_name_chooser");
    }

    // fragment interaction
    @Override public void onFragmentVisibilityChanged(Fragment fragment, boolean isShowing) {
        // nothing to do here
    }

    /**
     * Progress and rotation are always reset. The alert is shown only for DocumentReviewFragment,
     * and a title of -1 falls back to upload_document.
     */
    @Override public void onFragmentDialogShown(Fragment fragment, int alertTitle, int alertIcon,
                                                String message) {
        hideProgressIndicator();
        unlockOrientation();

        if (fragment.getClass().equals(DocumentReviewFragment.class)) {
            if (alertTitle == -1) {
                alertTitle = R.string.upload_document;
            }

            showOkAlert(alertTitle, alertIcon, message);
        }
    }

    @Override public void onFragmentPromptAnswered(Fragment fragment, int alertTitle, String message,
                                                   String okTitle) {
        hideProgressIndicator();
        unlockOrientation();

        if (fragment.getClass().equals(DocumentReviewFragment.class)) {
            if (alertTitle == -1) {
                alertTitle = R.string.upload_document;
            }

            showTitledAlert(alertTitle, message, okTitle);
        }
    }

    @Override public void onFragmentStarted(Fragment fragment) {
    }

    @Override public void onFragmentCreated(Fragment fragment) {
    }

    @Override public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshTrigger) {
        // nothing yet
    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection homeSection) {
        //nothing to do here
    }

    @Override public void onFragmentItemSelected(Fragment fragment, String refreshMessage,
                                                     int validationReason,
                                int validationDataType, String data) {
        if (Log2.isLevelEnabled(Log.ERROR)) {
            Log2.logVerbose(LOG_TAG + "::operationNeedsValidation(.., message,..) - not implemented");
        }
    }

    @Override public void onFragmentRequestSent(Fragment fragment, int actionMessage, int status,
                                                String requestTag) {
        // nothing to do here
    }

    @Override public void onFragmentItemUpdated(Fragment fragment, int alertTitle, int actionMessage,
                                                String message) {
    }

    @Override public void onFragmentStateSaved(Fragment fragment, Bundle stateDetails) {

    }

    /**
     * The title depends on which fragment is showing, so it is recomputed whenever one resumes.
     */
    @Override public void onFragmentResumed(Fragment fragment) {
        configureActionBar();
    }

    /**
     * alertTitle carries an action key here. For one_more_page, the three card types go straight
     * to naming. Otherwise, fewer than 5 pages prompts for another photo, exactly 5 opens the
     * gallery, and more goes to naming. For example, 2 pages prompts and 5 pages shows the
     * gallery.
     */
    @Override public void onFragmentActionSelected(Fragment fragment, int actionMessage,
                                                   int status, int alertMessage, String alertTitle) {

        if (actionMessage != -1) {
            if (fragment.getClass().equals(DocumentReviewFragment.class)) {
                // new page acquisition flow
                if (alertTitle.equals("one_more_page")) {
                    if (isPassportOrResidentCard()) {
                        showDocNameChooser();
                    } else {
                        if (fileNames.size() < 5 /* max 5 photos */) {
                            showMessageAlertDefault(R.string.one_more_photo_title,
                                    getString(R.string.one_more_photo), status, alertMessage, alertTitle);
                        } else if (fileNames.size() == 5) {
                            showGalleryFragment();
                        } else {
                            showDocNameChooser();
                        }
                    }
                } else if (alertTitle.equals("retake_page")
                    || alertTitle.equals("retake_page_gallery")) {
                    // The retake path first runs the low-storage check, which calls setRefreshing
                    // with the warning state that is forwarded to the capture activity.
                    final String theAlertTitle = alertTitle;

                    EmployeeDocumentStorage.confirmSaveOnLowStorage(DocumentReviewActivity.this, new LoadingListener() {
                        @Override
                        public void setRefreshing(boolean showLowStorageWarning) {
                            // launch activity
                            Intent captureIntent = new Intent(DocumentReviewActivity.this, DocumentCaptureActivity.class);

                            // send the employee id, name and the document type
                            captureIntent.putExtra(EMPLOYEE_ID_STATE,
                                getIntent().getExtras().getString(EMPLOYEE_ID_STATE));
                            captureIntent.putExtra(EMPLOYEE_FIRSTNAME_STATE,
                                getIntent().getExtras().getString(EMPLOYEE_FIRSTNAME_STATE));
                            captureIntent.putExtra(EMPLOYEE_LASTNAME_STATE,
                                getIntent().getExtras().getString(EMPLOYEE_LASTNAME_STATE));
                            captureIntent.putExtra(RESOURCE_TYPE_STATE,
                                getIntent().getExtras().getInt(RESOURCE_TYPE_STATE, -1));

                            // A gallery retake uses the page chosen in the gallery as flowStep, so
                            // the result replaces that page.
                            if (theAlertTitle.equals("retake_page_gallery")) {
                                flowStep =
                                    ((DocumentReviewGalleryFragment) getSupportFragmentManager().findFragmentByTag("gallery_fragment"))
                                        .getReviewPageIndex();
                            }

                            captureIntent.putExtra(FLOW_STEP_STATE, flowStep);
                            captureIntent.putExtra(WARNING_DISPLAYED_STATE, showLowStorageWarning);

                            // Request code 1980 for retake_page and 1981 for retake_page_gallery.
                            // onActivityResult maps these to ACTION_CHANGE_ALL and
                            // ACTION_CHANGE_SINGLE.
                            ViewUtils.startActivityForResultWithTransition(DocumentReviewActivity.this, captureIntent, theAlertTitle.equals("retake_page") ? 1980 : 1981, null, null);
                        }

                        @Override
                        public void onRefreshComplete() {

                        }
                    }, warningDisplayed);
                }
            } else if (fragment.getClass().equals(DocumentReviewGalleryFragment.class)) {
                // From the gallery, only upload_all acts; it opens the naming dialog.
                if (actionMessage == R.string.upload_all) {
                    showDocNameChooser();
                }

            }
        }
    }

    // internal functionality
    private boolean isPassportOrResidentCard() {
        // The document types for which one_more_page goes straight to naming instead of offering
        // more pages.
        return documentType == EmployeeDocumentType.US_PASSPORT_OR_PASSPORT_CARD
            || documentType == EmployeeDocumentType.PERMANENT_RESIDENT_CARD
            || documentType == EmployeeDocumentType.EAD_CARD;
    }

    @Override protected void onPause() {
        // Cleanup happens only when the activity is finishing, not on a plain pause, so stored
        // pages survive rotation and backgrounding.
        if (this.isFinishing()) {
            EmployeeDocumentStorage.deleteDocuments();
            if (presenterFragment != null) {
                presenterFragment.release(false);
            }
        }

        super.onPause();
    }

    /**
     * Runs after a capture result has been merged. With the gallery showing, only a gallery retake
     * (ACTION_CHANGE_SINGLE) reloads its details. Without the gallery, reloadPage shows the page
     * at flowStep. pendingAction is then reset so each result applies once.
     */
    @Override protected void onResumeFragments() {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(LOG_TAG + "::onResumeFragments");
        }

        super.onResumeFragments();

        DocumentReviewGalleryFragment galleryFragment = (DocumentReviewGalleryFragment) getSupportFragmentManager().findFragmentByTag("gallery_fragment");

        if (galleryFragment != null) {
            if (pendingAction == ACTION_CHANGE_SINGLE) {
                galleryFragment.reloadDetails();
            }
        } else {
            reloadPage();
        }

        pendingAction = -1;
    }

    @Override protected void configureActionBar() {
        super.configureActionBar();

        // The title is review_photos only while the gallery has its single-page review added;
        // otherwise it is the empty_string resource.
        if (titleBar != null) {
            DocumentReviewGalleryFragment galleryFragment = (DocumentReviewGalleryFragment) getSupportFragmentManager().findFragmentByTag("gallery_fragment");
            boolean galleryAndSinglePage = false;
            if (galleryFragment != null) {
                galleryAndSinglePage = galleryFragment.isReviewFragmentAdded();
            }

            titleBar.setTitle(getString(galleryAndSinglePage ? R.string.review_photos : R.string.empty_string));
            titleBar.setSubtitleEnabled(false);
        }
    }

    /**
     * On success, the returned index is placed into fileNames. With 2 pages, index 1 replaces the
     * second page, index 2 appends a third, and index 4 is only logged. flowStep and
     * warningDisplayed are updated in every success case. A cancelled capture deletes all pages
     * and finishes.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1980 || requestCode == 1981) {
            if (resultCode == RESULT_OK) {
                flowStep = data.getExtras().getInt(FLOW_STEP_STATE);
                warningDisplayed = data.getExtras().getBoolean(WARNING_DISPLAYED_STATE, false);

                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(LOG_TAG + "::onActivityResult received info about photo index " + flowStep);
                }

                if (flowStep < fileNames.size()) {
                    fileNames.set(flowStep, data.getExtras().getString(FILE_NAME_STATE));

                    pendingAction = (requestCode == 1980) ? ACTION_CHANGE_ALL : ACTION_CHANGE_SINGLE;
                }  else if (flowStep == fileNames.size()) {
                    fileNames.add(data.getExtras().getString(FILE_NAME_STATE));

                    pendingAction = -1;
                } else {
                    if (Log2.isLevelEnabled(Log.ERROR)) {
                        Log2.logVerbose(LOG_TAG + "::onActivityResult - unexpected index " + flowStep + " while page count is " + fileNames.size());
                    }
                }

            } else if (resultCode == RESULT_CANCELED) {
                EmployeeDocumentStorage.deleteDocuments();
                finish();
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putStringArrayList(FILE_NAMES_STATE, fileNames);
        outState.putInt(FLOW_STEP_STATE, flowStep);
        outState.putString(FILE_NAME_STATE, fileName);
        outState.putString(EMPLOYEE_ID_STATE, employeeId);
        outState.putString(EMPLOYEE_FIRSTNAME_STATE, firstName);
        outState.putString(EMPLOYEE_LASTNAME_STATE, lastName);
        // documentType is stored by ordinal, and onCreate turns it back into a type with
        // fromOrdinal.
        outState.putInt(RESOURCE_TYPE_STATE, documentType.ordinal());
        outState.putBoolean(WARNING_DISPLAYED_STATE, warningDisplayed);
    }

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.document_review_activity);

        // Fresh start: values come from the launching intent, and a missing type becomes OTHER. If
        // a first page path was passed, it becomes page 0 in a review fragment; without one, the
        // container stays empty.
        if (savedInstanceState == null) {
            employeeId  =
                getIntent().getExtras().getString(EMPLOYEE_ID_STATE);
            firstName  =
                getIntent().getExtras().getString(EMPLOYEE_FIRSTNAME_STATE);
            lastName  =
                getIntent().getExtras().getString(EMPLOYEE_LASTNAME_STATE);
            int documentTypeID = getIntent().getExtras().getInt(RESOURCE_TYPE_STATE, -1);
            documentType = (documentTypeID == -1) ? EmployeeDocumentType.OTHER : EmployeeDocumentType.fromOrdinal(documentTypeID);

            warningDisplayed = getIntent().getExtras().getBoolean(WARNING_DISPLAYED_STATE, false);

            flowStep = 0;

            String filePath = getIntent().getExtras().getString(FILE_NAME_STATE);

            if (filePath != null) {
                fileNames.add(filePath);

                FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();

                fragmentTransaction.add(R.id.container,
                    DocumentReviewFragment.newInstance(filePath, false, 0),
                    "review_fragment");
                fragmentTransaction.commit();

            }
        } else {
            // A restored exit confirmation dialog is pointed at this instance's listener.
            Fragment exitFragment = getSupportFragmentManager().findFragmentByTag("exit_confirmation_tag");

            if (exitFragment != null) {
                ((ConfirmationDialog) exitFragment).setListener(exitConfirmListener);
            }

            fileNames =savedInstanceState.getStringArrayList(FILE_NAMES_STATE);
            flowStep = savedInstanceState.getInt(FLOW_STEP_STATE);
            fileName = savedInstanceState.getString(FILE_NAME_STATE);
            employeeId = savedInstanceState.getString(EMPLOYEE_ID_STATE);
            firstName = savedInstanceState.getString(EMPLOYEE_FIRSTNAME_STATE);
            lastName = savedInstanceState.getString(EMPLOYEE_LASTNAME_STATE);
            int documentTypeID = savedInstanceState.getInt(RESOURCE_TYPE_STATE, -1);
            documentType = (documentTypeID == -1) ? EmployeeDocumentType.OTHER : EmployeeDocumentType.fromOrdinal(documentTypeID);

            warningDisplayed = savedInstanceState.getBoolean(WARNING_DISPLAYED_STATE, false);
        }

        // In both paths, an upload presenter that survived recreation is reconnected to this
        // instance's callback.
        presenterFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("upload_presenter_fragment");
        if (presenterFragment != null) {
            presenterFragment.setListener(dataCallback);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(LOG_TAG + "::onOptionsItemSelected - home-back");
            }

            // The toolbar home button goes through the same exit check as the back key and is
            // consumed when that check handles it.
            if (confirmExitIfNeeded()) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!confirmExitIfNeeded()) {
            super.onBackPressed();
        }
    }

    /**
     * Exit confirmation dialog callback.
     */
    private final ConfirmationDialog.ConfirmationListener exitConfirmListener = new ConfirmationDialog.ConfirmationListener() {
        @Override
        public void onPositiveClick(String tag) {
            // finish() runs 200 ms after the positive click rather than at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200L);
        }

        @Override
        public void onNegativeClick(String tag) {
            // nop
        }
    };

    /**
     * Returns true when the back action was handled here. In the gallery, flag 1
     * (POP_BACK_STACK_INCLUSIVE) pops the "photo_details" entry and everything above it. If that
     * pops something, only the title is refreshed; if not, confirmation is asked. On the
     * single-page screen, confirmation is always asked. With neither fragment present, false lets
     * default back handling run.
     */
    private boolean confirmExitIfNeeded() {
        boolean oneMorePage = false;

        boolean needsConfirmation = false;

        DocumentReviewGalleryFragment galleryFragment = (DocumentReviewGalleryFragment) getSupportFragmentManager().findFragmentByTag("gallery_fragment");

        Fragment singlePageFragment;
        if (galleryFragment != null) {
            oneMorePage = galleryFragment.getFragmentManager().popBackStackImmediate("photo_details", 1);

            if (!oneMorePage) {
                needsConfirmation = true;
            } else {
                // update action bar title
                configureActionBar();
            }
        } else {
            singlePageFragment = getSupportFragmentManager().findFragmentByTag("review_fragment");

            if (singlePageFragment != null) {
                needsConfirmation = true;
            }
        }

        if (needsConfirmation) {
            ConfirmationDialog confirm = ConfirmationDialog.newInstance(
                R.string.are_you_sure, R.string.cancel_photo_upload_confirmation,
                R.string.yes, R.string.no, exitConfirmListener, "exit_confirmation_tag");


            confirm.show(getSupportFragmentManager(), "exit_confirmation_tag");

            return true;
        }

        return oneMorePage;
    }

    @Override protected void onCancelAction(int actionId) {
        super.onCancelAction(actionId);

        // R.string.no with one page goes to naming, and with more pages opens the gallery.
        // R.string.cancel discards the pages and leaves.
        if (actionId == R.string.no) {
            if (fileNames.size() == 1) {
                showDocNameChooser();
            } else {
                showGalleryFragment();
            }
        } else if (actionId  == R.string.cancel) {
            EmployeeDocumentStorage.deleteDocuments();
            finish();
        }
    }

    @Override protected void onOkAction(int actionId) {
        super.onOkAction(actionId);

        // R.string.ok follows a successful upload, so the stored pages are deleted before
        // finishing.
        if (actionId == R.string.ok) {
            EmployeeDocumentStorage.deleteDocuments();
            finish();
        } else if (actionId == R.string.try_again) {
            uploadDocument();
        } else if (actionId == R.string.yes) {
            final DocumentReviewActivity theActivity = this;
            EmployeeDocumentStorage.confirmSaveOnLowStorage(this, new LoadingListener() {
                @Override
                public void setRefreshing(boolean showLowStorageWarning) {
                    // launch activity
                    Intent captureIntent = new Intent(theActivity, DocumentCaptureActivity.class);

                    // send the employee id, name and the document type
                    captureIntent.putExtra(EMPLOYEE_ID_STATE,
                        getIntent().getExtras().getString(EMPLOYEE_ID_STATE));
                    captureIntent.putExtra(EMPLOYEE_FIRSTNAME_STATE,
                        getIntent().getExtras().getString(EMPLOYEE_FIRSTNAME_STATE));
                    captureIntent.putExtra(EMPLOYEE_LASTNAME_STATE,
                        getIntent().getExtras().getString(EMPLOYEE_LASTNAME_STATE));
                    captureIntent.putExtra(RESOURCE_TYPE_STATE,
                        getIntent().getExtras().getInt(RESOURCE_TYPE_STATE, -1));
                    // The new page's index is the current page count, so onActivityResult appends
                    // it rather than replacing a page.
                    captureIntent.putExtra(FLOW_STEP_STATE, fileNames.size());
                    captureIntent.putExtra(WARNING_DISPLAYED_STATE, showLowStorageWarning);

                    ViewUtils.startActivityForResultWithTransition(theActivity, captureIntent, 1980, null, null);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                @Override
                public void onRefreshComplete() {

                }
            }, warningDisplayed);
        }
    }

    // callback definitions
    @Override
    public void onDocumentNamed(String documentName) {
        // Each naming starts a new upload with the given name.
        fileName = documentName;

        uploadDocument();
    }

}
