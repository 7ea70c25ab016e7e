/*
 * Shows one managed contact's details through a ManagedPersonDetailController, which is created
 * once and kept across configuration changes by retaining the instance. The fragment registers
 * itself as the controller's listener, so the controller's callbacks return here and become
 * alerts, document-capture launches or error messages. Lifecycle methods drive the controller.
 * onCreateView binds views and loads or restores data, onPause cancels the load and saves widgets,
 * onStart refreshes the contact, and onDestroy resets widgets. Load failures arrive in setSummary
 * and are shown through a Handler-posted alert that also closes the dialog.
 */
package com.calrirel.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.DashboardListener;
import com.calrirel.android.ui.callbacks.LoadingListener;
import com.calrirel.android.ui.callbacks.ProfileListener;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.logging.EmployeeDocumentStorage;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.employeedocuments.EmployeeDocumentType;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.DocumentCaptureActivity;
import com.calrirel.android.ui.activities.ManagerEmployeeDocumentsListActivity;
import com.calrirel.android.ui.controllers.ManagedPersonDetailController;
import com.calrirel.android.ui.util.AlertDialogBuilder;
import com.calrirel.android.ui.util.ViewUtils;

public class ContactDetailsDialog extends DialogFragment implements ProfileListener, DashboardListener {

    /**
     * Created in onCreate. Posts pendingError and is set to null in onDestroy after its callbacks
     * are removed.
     */
    private Handler handler;

    private ManagedPersonDetailController controller;

    /**
     * The error alert posted most recently. setSummary replaces it each time, and it is cleared
     * when that alert's OK is pressed.
     */
    private ErrorMessageRunnable pendingError;

    // Set when the instance state was saved; checked in onStart
    private boolean stateSaved;

    /**
     * Shows an oops alert with dismissDialog true, so OK on that alert also closes this dialog. A
     * message id of -1 shows nothing.
     */
    private class ErrorMessageRunnable implements Runnable {

        private int messageId;

        public ErrorMessageRunnable(int id) {
            super();
            messageId = -1;
            messageId = id;
        }

        @Override
        public void run() {
            if (messageId != -1) {
                showAlert(R.string.oops, messageId, true);
            }
        }
    }

    /**
     * Null-safe wrapper around resetWidgets. onDestroy calls it with (true, false).
     */
    private void applyControllerState(boolean stripState, boolean persistState) {
        if (controller != null) controller.resetWidgets(stripState, persistState);
    }

    /**
     * onCreateView reads these arguments: "id" goes to setPersonAndLoad as the person id and
     * "has_avatar" as its second argument.
     */
    public static ContactDetailsDialog newInstance(String contactId, boolean hasImage) {
        ContactDetailsDialog df = new ContactDetailsDialog();
        Bundle args = new Bundle();
        args.putString("id", contactId);
        args.putBoolean("has_avatar", hasImage);
        df.setArguments(args);
        return df;
    }

    /**
     * Does nothing unless shouldFormatAddr is true and the controller has a person id. In that
     * case it passes the controller's current contact back to setContactData with the foreground
     * flag.
     */
    private void refreshContactState(boolean activeInForeground, boolean shouldFormatAddr) {
        if ((controller.getPersonId() != null) && shouldFormatAddr) {
            controller.setContactData(controller.getContact(), activeInForeground);
        }
    }

    /**
     * dismissDialog decides whether OK on the alert also calls dismiss() on this fragment. Either way,
     * OK clears pendingError.
     */
    private void showAlert(int titleId, int messageId, final boolean dismissDialog) {
        // getActivity() is null once the fragment is detached, and then no alert is built.
        Context context = getActivity();

        // Show nothing when not attached to an activity.
        if (context == null) {
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitleResource(titleId);
        builder.setMessageResource(messageId);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing pendingError on OK leaves onDestroy with no finished runnable to
                // remove.
                pendingError = null;
                if (dismissDialog) {
                    dismiss();
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The extras carry the person id, two values read from the controller's contact, the start
     * index as "resource_type" and the warning flag. The host activity is cast to BaseActivity, so
     * it must be one.
     */
    private void startDocumentCapture(int startIndex, boolean warningHasBeenDisplayed) {
        Intent intent = new Intent(getActivity(), DocumentCaptureActivity.class);
        intent.putExtra("id", controller.getPersonId());
        intent.putExtra("first_name", controller.getContact().getEmployeeId());
        intent.putExtra("last_name", controller.getContact().getTitle());
        intent.putExtra("resource_type", startIndex);
        intent.putExtra("warning_displayed", warningHasBeenDisplayed);
        ViewUtils.startActivityWithTransition((BaseActivity) getActivity(), intent, null, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the window's title area, so the layout inflated in onCreateView is the whole
        // content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before super. The controller is non-null here because onCreate created it.
        controller.syncAvailabilityVisibility();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1978 and 1979 are the two request codes onRefreshRequested sets on
        // DocumentTypeChooserDialog. resultCode becomes the capture start index, and the warning
        // flag is true only for 1978. For example, result 2 on request 1979 gives
        // startDocumentCapture(2, false).
        if (requestCode == 1978 || requestCode == 1979) {
            startDocumentCapture(resultCode, requestCode == 1978);
        }
    }

    @Override
    public void onBackPressed() {
        // Open the employee's list of documents.
        Intent intent = new Intent(getActivity(), ManagerEmployeeDocumentsListActivity.class);
        intent.putExtra("id", controller.getPersonId());
        ViewUtils.startActivityWithTransition((BaseActivity) getActivity(), intent, null, null);
    }

    @Override
    public void onCancelClicked() {
        // onCancelClicked, onRetry and onSaveClicked each show an oops alert with their own
        // message, and that alert leaves this dialog open.
        showAlert(R.string.oops, R.string.no_app_to_email, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keep this instance, and with it the controller, across configuration changes.
        setRetainInstance(true);
        setCancelable(true);

        // A new Handler is made each time onCreate runs, while the controller below is created
        // only once per instance.
        handler = new Handler();

        // Reuse the controller of a retained instance.
        if (controller == null) {
            // This fragment is passed for all three listener roles the controller takes.
            controller = new ManagedPersonDetailController(this, this, this, false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manager_contact_details_dialog, container, false);

        controller.bindViews(view);

        // Restore saved state, or load the contact given in the arguments.
        if (savedInstanceState != null) {
            // A saved bundle takes precedence over the arguments, so recreation restores the
            // controller instead of reloading from the id.
            controller.restoreState(savedInstanceState);
        } else if (getArguments() != null) {
            // Whether an activity is attached is passed as the foreground flag.
            boolean focusedInForeground = getActivity() != null;
            controller.setPersonAndLoad(getArguments().getString("id"),
                    getArguments().getBoolean("has_avatar"), focusedInForeground);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        applyControllerState(true, false);

        if (pendingError != null) {
            // Removing the queued runnable keeps an alert from appearing after destroy.
            handler.removeCallbacks(pendingError);
        }
        handler = null;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        try {
            // Clearing the dismiss message stops the dialog from sending its dismiss callback when
            // the view is torn down. This keeps a retained instance from being dismissed by a
            // configuration change.
            if (getDialog() != null && getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
        } catch (Exception e) {
            if (Log2.isLevelEnabled(Log.ERROR)) {
                Log2.logVerbose("ContactDetailsDialog::onDestroyView - " + e.getMessage());
            }
        } finally {
            // super runs in finally, so view teardown completes even if clearing the message
            // throws.
            super.onDestroyView();
        }
    }

    @Override
    public void onDismiss() {
        // The capture starts from the listener's setRefreshing callback, with type OTHER and the
        // flag passed on as warningHasBeenDisplayed. onRefreshComplete is ignored.
        EmployeeDocumentStorage.confirmSaveOnLowStorage(getActivity(), new LoadingListener() {
            @Override
            public void setRefreshing(boolean refreshing) {
                startDocumentCapture(EmployeeDocumentType.OTHER.ordinal(), refreshing);
            }

            @Override
            public void onRefreshComplete() {
                // no-op
            }
        }, false);
    }

    @Override
    public void onPause() {
        // Stops the load before widget states are saved.
        controller.cancelLoad();
        controller.saveWidgetStates();
        super.onPause();
    }

    @Override
    public void onRefreshRequested() {

        EmployeeDocumentStorage.confirmSaveOnLowStorage(getActivity(), new LoadingListener() {
            @Override
            public void setRefreshing(boolean refreshing) {
                DocumentTypeChooserDialog dialog = new DocumentTypeChooserDialog();
                // This fragment becomes the chooser's target, with request code 1978 when
                // refreshing is true and 1979 otherwise. The choice comes back through
                // onActivityResult.
                dialog.setTargetFragment(ContactDetailsDialog.this, refreshing ? 1978 : 1979);
                dialog.show(getFragmentManager(), "i9_chooser");
            }

            @Override
            public void onRefreshComplete() {
                // no-op
            }
        }, false);
    }

    @Override
    public void onRetry() {
        showAlert(R.string.oops, R.string.contacts_no_app_to_text, false);
    }

    @Override
    public void onSaveClicked() {
        showAlert(R.string.oops, R.string.no_app_to_call, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (controller != null) {
            controller.saveState(outState);
        }
        // onStart reads this flag and then clears it.
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void setRecord(RefreshTrigger trigger) {
        refreshContactState(false, false);
    }

    @Override
    public void setSummary(Result result) {

        // A NO_CONNECTIVITY error gets the not-connected message, and every other error type gets
        // the generic processing message.
        int originalMessageId = result.getErrorType() == ResponseStatus.NO_CONNECTIVITY ? R.string.error_not_connected : R.string.generic_processing_request_message;

        if (pendingError != null) {
            // Cancels an alert still waiting to run, so a quick series of failures leaves only the
            // last one queued.
            handler.removeCallbacks(pendingError);
        }

        pendingError = new ErrorMessageRunnable(originalMessageId);
        // Posting defers the alert to a later pass of the handler's message loop instead of
        // showing it during this callback.
        handler.post(pendingError);
    }

    @Override
    public void onStart() {

        // The first refresh passes foreground true. If state was saved since the last start, a
        // second refresh follows with foreground false. Both pass shouldFormatAddr true, so each
        // runs whenever the controller has a person id.
        boolean displayedInForeground = true;

        // Always refresh the contact.
        refreshContactState(displayedInForeground, displayedInForeground);

        // After the state was saved, refresh it once more.
        if (stateSaved) {
            refreshContactState(!displayedInForeground, displayedInForeground);
        }

        // Cleared so that the second refresh runs only once per saved state.
        stateSaved = false;
        super.onStart();
    }

}
