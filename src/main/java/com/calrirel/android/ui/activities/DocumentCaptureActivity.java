/*
 * Runs a full-screen camera capture that saves one photo per shutter press and then passes the
 * photo on. flowStep decides the path. At -1 it clears the stored documents, saves the photo as
 * index 0 and opens DocumentReviewActivity. At any other value it saves under that index and
 * returns the file name to the caller. The camera is opened in onResume and released in onPause,
 * and setupPreview must run before openCamera because it sets cameraId; flowStep and
 * warningDisplayed survive recreation through the saved instance state.
 */
package com.calrirel.android.ui.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.dialogs.ConfirmationDialog;
import com.calrirel.android.logging.EmployeeDocumentStorage;
import com.calrirel.android.logging.SaveResult;
import com.calrirel.android.ui.util.AlertDialogBuilder;
import com.calrirel.android.ui.util.CameraHelper;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.CameraPreviewView;

/**
 * Activity that allows you to capture a photo of a document with the camera.
 */
public class DocumentCaptureActivity extends BaseActivity {
    /**
     * These keys are shared by the incoming intent, the saved state and the result intent.
     */
    private static final String FLOW_STEP_KEY = "flow_step";
    private static final String WARNING_DISPLAYED_KEY = "warning_displayed";
    private static final String EXIT_CONFIRM_DIALOG_TAG = "exit_confirmation_tag_camera_activity";

    private CameraPreviewView cameraPreview;
    private Camera camera;
    private int cameraId;
    /**
     * -1 means a standalone capture; 0 or more is the photo index within a multi-photo flow.
     */
    private int flowStep = -1;
    private boolean warningDisplayed;

    /**
     * Confirms leaving the flow; onCreate re-attaches this listener to a dialog that is restored
     * after recreation.
     */
    private final ConfirmationDialog.ConfirmationListener exitConfirmListener = new ConfirmationDialog.ConfirmationListener() {
        @Override
        public void onPositiveClick(String tag) {

            // Leave the activity shortly after the dialog is closed.
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    DocumentCaptureActivity.super.onBackPressed();
                }
            };
            // Calling super.onBackPressed bypasses this class's own override, so the confirmation
            // is not shown again.
            handler.postDelayed(r, 200);
        }

        @Override
        public void onNegativeClick(String tag) {
            //nothing to be done
        }
    };

    /**
     * Builds the preview before opening the camera, because openCamera reads the cameraId and
     * cameraPreview set there.
     */
    private void initCapture() {
        setupPreview();
        openCamera();
    }

    private void setupPreview() {
        cameraPreview = new CameraPreviewView(this);
        cameraPreview.setOnShutterClickListener(new OnShutterClickListener());
        setContentView(cameraPreview);

        cameraId = CameraHelper.findBackCamera(this);
        // The preview receives the raw flowStep, including -1.
        cameraPreview.setPhotoCount(flowStep);
    }

    private void openCamera() {
        // Relies on setupPreview having already set cameraId and cameraPreview.
        camera = CameraHelper.openCamera(cameraId);
        CameraHelper.configureParameters(camera);
        cameraPreview.attachCamera(camera, cameraId);
    }

    private class OnShutterClickListener implements CameraPreviewView.ShutterClickListener {
        @Override
        public void onShutterClick() {
            cameraPreview.takePicture(pictureCallback);
        }
    }

    /**
     * Saves the captured bytes, then opens the review screen, returns a result to the caller, or
     * shows a storage error.
     */
    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Clear previously captured documents before a new capture.
            if (flowStep == -1) {
                EmployeeDocumentStorage.deleteDocuments();
            }

            // For example, flowStep -1 saves as index 0 after the wipe, while flowStep 2 saves as
            // index 2 and keeps the earlier files.
            SaveResult saveResult = EmployeeDocumentStorage.saveImage((flowStep == -1 ? 0 : flowStep), data);
            if (saveResult.status== SaveResult.SaveStatus.OK) {
                // start document review
                if (flowStep == -1) {
                    Intent documentReviewIntent = new Intent(DocumentCaptureActivity.this, DocumentReviewActivity.class);
                    documentReviewIntent.putExtra("file_nName", saveResult.fileName);
                    documentReviewIntent.putExtra(WARNING_DISPLAYED_KEY, warningDisplayed);

                    // The employee id, names and resource type are forwarded only when present, so
                    // the review screen receives exactly the extras this screen was given.
                    String employeeId = getIntent().getStringExtra("id");
                    if (employeeId != null) {
                        documentReviewIntent.putExtra("id", employeeId);
                    }

                    String firstName = getIntent().getStringExtra("first_name");
                    if (firstName != null) {
                        documentReviewIntent.putExtra("first_name", firstName);
                    }

                    String lastName = getIntent().getStringExtra("last_name");
                    if (lastName != null) {
                        documentReviewIntent.putExtra("last_name", lastName);
                    }

                    int resource_type = getIntent().getIntExtra("resource_type", -1);
                    if(resource_type != -1){
                        documentReviewIntent.putExtra("resource_type", resource_type);
                    }
                    startActivity(documentReviewIntent);
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("file_nName", saveResult.fileName);
                    intent.putExtra("flow_step", flowStep);
                    intent.putExtra(WARNING_DISPLAYED_KEY, warningDisplayed);
                    setResult(RESULT_OK, intent);
                }
                finish();
                // Zero animation resources turn off the transition for this finish.
                overridePendingTransition(0, 0);
            }
            else {
                // Orientation is fixed while the dialog is shown and released again when OK is
                // pressed.
                ViewUtils.setOrientationFromRotation(DocumentCaptureActivity.this);
                AlertDialogBuilder builder = new AlertDialogBuilder(DocumentCaptureActivity.this);
                builder.setWidthFromResource(R.dimen.low_storage_warning_width);
                builder.setTitleIconResource(R.drawable.warning_error_sign);
                builder.setTitleResource(R.string.not_enough_storage_error_dialog_title);
                builder.setMessageResource(R.string.not_enough_storage_error_dialog_message);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // In a flow the caller gets RESULT_CANCELED with an empty file name and
                        // the same step; a standalone capture just closes.
                        if (flowStep != -1) {
                            Intent intent = new Intent();
                            intent.putExtra("file_nName", "");
                            intent.putExtra("flow_step", flowStep);
                            intent.putExtra(WARNING_DISPLAYED_KEY, warningDisplayed);
                            setResult(RESULT_CANCELED, intent);
                        }
                        ViewUtils.setUnspecifiedOrientation(DocumentCaptureActivity.this);
                        finish();
                    }
                });
                builder.create().show();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Only steps above 0 ask for confirmation; steps -1 and 0 leave at once.
        if (flowStep > 0) {
            ConfirmationDialog dialog = ConfirmationDialog.newInstance(
                    R.string.are_you_sure, R.string.cancel_photo_upload_confirmation, R.string.yes, R.string.no, exitConfirmListener, EXIT_CONFIRM_DIALOG_TAG);
            dialog.show(getSupportFragmentManager(), EXIT_CONFIRM_DIALOG_TAG);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and before any content view, as
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The crossfade rotation animation exists only from API 18, hence the version check.
            params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;
            window.setAttributes(params);
        }

        super.onCreate(savedInstanceState);

        // A restored step takes precedence over the intent extra, so the flow position survives
        // recreation.
        if (savedInstanceState != null) {
            flowStep = savedInstanceState.getInt(FLOW_STEP_KEY);
        }
        else {
            flowStep = getIntent().getIntExtra(FLOW_STEP_KEY, -1);
        }

        // Without permission, the preview is built later, once the request made in
        // onResume is granted.
        boolean hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if(hasCameraPermission) {
            setupPreview();
        }
        if (savedInstanceState == null) {
            // initialize it from intent here, not when the instance state is restored, just like
            // flow step
            Bundle bundle = getIntent().getExtras();
            warningDisplayed = bundle.getBoolean(WARNING_DISPLAYED_KEY, false);
        }
        else {
            warningDisplayed = savedInstanceState.getBoolean(WARNING_DISPLAYED_KEY, false);

            // A confirmation dialog restored by the fragment manager gets this activity instance's
            // listener again.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(EXIT_CONFIRM_DIALOG_TAG);

            if (fragment != null) {
                ConfirmationDialog dialog = (ConfirmationDialog) fragment;
                dialog.setListener(exitConfirmListener);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // camera is set to null so that a later pause, or a pause before the camera opened,
        // releases nothing.
        if (camera != null) {
            cameraPreview.release();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 101 matches the request made in onResume; on a grant only the preview is built, because
        // the camera itself is opened by onResume, and on a denial the screen closes.
        if(grantResults.length > 0 && requestCode == 101) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              setupPreview();
            } else {
                finish();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if(hasCameraPermission) {
            openCamera();
        } else {
            // Without permission, the request is repeated on each resume until it is granted or a
            // denial closes the screen.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // onCreate reads these values back when the activity is recreated.
        outState.putInt(FLOW_STEP_KEY, flowStep);
        outState.putBoolean(WARNING_DISPLAYED_KEY, warningDisplayed);
    }
}
