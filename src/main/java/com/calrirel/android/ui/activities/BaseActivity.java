/*
 * Base activity that gives every screen the same lifecycle handling, action-bar setup and a set of
 * alert dialogs shown as fragments. Each alert is posted through an AsyncTask whose background
 * step only returns 0, so the dialog is built later in onPostExecute on the main thread. Before
 * showing, each one checks stateSaved and a fragment tag, which keeps it from showing after the
 * state is saved or showing twice. stateSaved is set in onSaveInstanceState and cleared in
 * onPostResume. Button presses from all these dialogs come back to onButtonClicked, which routes
 * by button id to navigation, to queue resumption or to hooks that subclasses override. onResume
 * checks Play Services and the action-item nag, registers the activity with the controller and
 * observes UserContextManager; onPause stops observing, and onDestroy cancels pending tasks and
 * removes the activity from the controller.
 */
package com.calrirel.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.localytics.android.Localytics;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.dialogs.AboutDialogFragment;
import com.calrirel.android.dialogs.LocationPickerPopup;
import com.calrirel.android.actionitems.ActionItemRepository;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.activities.details.ActionItemDetailsActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeContextActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeSchedulesActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerContextActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.RecruiterContextActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ActionItemsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.RecruiterTabActivity;
import com.calrirel.android.ui.controllers.ActivityStackManager;
import com.calrirel.android.ui.util.ActionItemNagger;
import com.calrirel.android.ui.util.AlertDialogArgsBuilder;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.ActionBarTitleView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public abstract class BaseActivity extends AppCompatActivity implements Observer, AlertDialogArgsBuilder.ButtonClickCallback {

    /**
     * Custom title view installed into the action bar by configureActionBar. It is created in
     * onCreate with popupClickListener, so tapping its subtitle opens the location picker.
     */
    protected ActionBarTitleView titleBar;

    /**
     * True from the end of onResume until onPause, the same window in which this activity observes
     * UserContextManager.
     */
    protected boolean resumed = false;

    /**
     * onDestroy clears every callback and message on this handler, so work posted by subclasses
     * never runs against a destroyed activity.
     */
    protected final Handler handler = new Handler();

    /**
     * Read from boolean resources in onCreate. The button routing and the action-item shortcut
     * change their behaviour on tablets.
     */
    protected boolean isTablet;

    protected boolean isXLargeScreen;

    /**
     * At most one progress dialog exists at a time; null means none is showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Non-null while the location picker is open. popupListener.onDismissed resets it, so a second
     * subtitle tap cannot open a second popup.
     */
    private LocationPickerPopup popup;

    /**
     * alertTask serves showAlert and messageTask serves showMessageAlert. A new request of the
     * same kind cancels the pending one, so only the latest reaches onPostExecute.
     */
    private GenericAlertTask alertTask;
    private GenericAlertTask messageTask;

    /**
     * Guards every fragment transaction here: a DialogFragment shown after onSaveInstanceState
     * would fail with an IllegalStateException.
     */
    private boolean stateSaved;

    /**
     * Cancels both pending alert tasks. A cancelled AsyncTask calls onCancelled instead of
     * onPostExecute, so its dialog is never built.
     */
    private void cancelTasks() {
        if (this.alertTask != null && !this.alertTask.isCancelled()) {
            this.alertTask.cancel(true);
        }
        if (this.messageTask != null && !this.messageTask.isCancelled()) {
            this.messageTask.cancel(true);
        }
    }

    /**
     * Returns true only when this call showed a dialog. onResume then skips the action-item nag so
     * that two alerts do not stack. For example, an unrecoverable status with the flag still false
     * stores true, shows the alert and returns true. On the next resume the flag is already true,
     * so the method returns false and the nag check runs.
     */
    private boolean checkPlayServices() {
        boolean ret = false;

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        switch (status) {
            case 0: // success
                // A good status clears the flag, so if the services later fail again the
                // unsupported alert is shown once more.
                PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_GOOGLE_PLAY_SERVICES_ERROR_SHOWN, false);
                break;

            default:
                // Recoverable errors get the Play Services dialog on every resume. Unrecoverable
                // ones are announced only once, because of the stored preference.
                if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                    if (Log2.isDebugEnabled()) {
                        Log2.logFatal("GCM: Google Play Services need to be installed or updated.");
                    }
                    GooglePlayServicesUtil.getErrorDialog(status, this, 9000).show();
                    ret = true;
                } else {
                    if (!PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_GOOGLE_PLAY_SERVICES_ERROR_SHOWN)) {
                        if (Log2.isWarnEnabled()) {
                            Log2.logFatal("GCM: Google Play Services are not supported on this device.");
                        }
                        PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_GOOGLE_PLAY_SERVICES_ERROR_SHOWN, true);
                        showOkAlert(R.string.oops, R.string.google_play_services_unavailable, "google_play_services");
                        ret = true;
                    }
                }
                break;
        }

        return ret;
    }

    /**
     * Casts the application object. The whole class relies on the app running under PmApplication.
     */
    private PmApplication getPmApplication() {
        return (PmApplication) super.getApplication();
    }

    /**
     * Depth-first search of the descendants of vg, not including vg itself. A child's own matches
     * are added before the child. For example, a child group with the id that holds a view with
     * the same id gives the list [inner view, group]. The result is empty when nothing matches.
     */
    public static ArrayList<View> findChildrenById(ViewGroup vg, int id) {
        ArrayList<View> views = new ArrayList<>();
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View findView = vg.getChildAt(i);
            if (findView instanceof ViewGroup) {
                views.addAll(findChildrenById((ViewGroup) findView, id));
            }
            if (findView.getId() == id) {
                views.add(findView);
            }
        }
        return views;
    }

    /**
     * Forwards each picked item to the onPopupAction hook. Dismissal clears popup so the next
     * subtitle tap builds a fresh picker.
     */
    private final LocationPickerPopup.SelectionListener popupListener = new LocationPickerPopup.SelectionListener() {
        @Override
        public void onItemSelected(String name) {
            onPopupAction(name);
        }

        @Override
        public void onDismissed() {
            popup = null;
        }
    };

    /**
     * Hook for subclasses that react to a location choice. The default ignores the choice, and
     * popupListener discards the boolean it returns.
     */
    protected boolean onPopupAction(String name) {
        return false;
    }

    /**
     * Shows the non-dismissing nag for unacknowledged action items. Snooze and complete both come
     * back through onButtonClicked.
     */
    private void showBlockingActionItemAlert() {
        AsyncTask<Void, Void, Long> task = new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {
                return 0L;
            }

            @Override
            protected void onPostExecute(Long dataChangeCount) {

                if (stateSaved) {
                    return;
                }

                // The tag lookup keeps repeated resumes from stacking a second copy of the nag.
                Fragment frag = getSupportFragmentManager().findFragmentByTag("blocking_action_item_alert");
                if (frag != null) {
                    // alert already showing.
                    return;
                }

                AlertDialogArgsBuilder builder = new AlertDialogArgsBuilder();
                builder.setVectorTitleIcon(R.drawable.vector_blocking_action_item, R.color.red);
                builder.setMessageId(R.string.blocking_action_item_description);
                builder.setTitleId(R.string.blocking_action_item_title);
                builder.setLockOrientation(false);
                builder.useDefaultWidth();
                builder.setPositiveButton(R.id.blocking_action_item_ok_button, R.string.button_complete_action_item);
                builder.setNegativeButton(R.id.blocking_action_item_snooze_button, R.string.button_snooze);

                builder.build().show(BaseActivity.this.getSupportFragmentManager(), "blocking_action_item_alert");

            }

        };
        task.execute();
    }

    /**
     * Central handler for every dialog built here, keyed by the button's view id. Ids not listed,
     * such as the logout cancel button, do nothing.
     */
    @Override
    public void onButtonClicked(int id, int buttonResId, String tag) {
        switch (id) {

            // Snoozing only records the nag; ActionItemNagger.shouldNag later decides when to show
            // the alert again.
            case R.id.blocking_action_item_snooze_button:
                // now record the nag
                ActionItemNagger.recordNag();
                break;

            case R.id.blocking_action_item_ok_button:
                Intent intent;
                // A phone with exactly one unacknowledged item opens that item's details straight
                // away. Two items, or one item on a tablet, open the list instead.
                if (ActionItemRepository.getInstance().getUnacknowledgedCount() == 1 && !isTablet) {
                    // Direct to details
                    intent = new Intent(this, ActionItemDetailsActivity.class);
                    intent.putExtra("id", ActionItemRepository.getInstance().getLastItemId());
                    intent.putExtra("list_to_details", false);
                } else {
                    intent = new Intent(this, ActionItemsActivity.class);
                }
                startActivity(intent);
                break;

            case R.id.logout_alert_ok_button:
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(this.getClass().getSimpleName() + " - User Logout");
                }
                // A local logout: remoteLogout is false, unlike the re-login and upgrade paths.
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("logout", true);
                intent.putExtra("remoteLogout", false);
                startActivity(intent);
                break;

            case R.id.upgrade_required_alert_ok_button:
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(this.getClass().getSimpleName() + " - Upgrade Selected");
                }
                intent = new Intent(this, LoginActivity.class);
                // The email is prefilled when a session exists and an empty string is sent
                // otherwise, so the extra is always present.
                EmployeeProfile session = PmApplication.getSessionData();
                intent.putExtra("preFilledUsername",
                        session != null ? session.getEmail() : "");
                intent.putExtra("logout", true);
                intent.putExtra("remoteLogout", true);
                intent.putExtra("upgrade", true);
                startActivity(intent);
                break;

            case R.id.relogin_alert_ok_button:
                navigateToLogin(PmPreferences.getUserName());
                break;

            case R.id.wifi_login_required_alert_button:
                // no other action other than continue on resuming of the queue processing.
                ApiRequestQueue.getInstance().resumeQueue();
                break;

            // On tablets this alert only closes; phones open the schedule list, with CLEAR_TOP
            // reusing an existing instance in the stack.
            case R.id.schedule_new_or_updated_alert_ok_button:
                // show the schedule requests list
                if (!isTablet) {

                    intent = new Intent(this, EmployeeSchedulesActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;

            // The app-wide event makes the stack manager restart activities so they pick up the
            // new rights.
            case R.id.roles_and_rights_changed_alert_ok_button:
                ActivityStackManager.getInstance().postEvent(ActivityStackManager.AppEventType.RESTART_ACTIVITIES);
                break;

            case R.id.shift_offer_no_longer_available_alert_ok_button:
                // show the shift request list when shift is no longer available
                if (!isTablet) {

                    intent = new Intent(this, EmployeeSchedulesActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;

            // buttonResId is passed on unchanged. handleRefreshAction compares it with
            // R.string.refresh_me_data to decide whether to reload.
            case R.id.generic_alert_ok_button:
                handleRefreshAction(buttonResId);
                break;

            case R.id.generic_message_ok_button:
                onOkAction(buttonResId);
                break;

            case R.id.generic_message_cancel_button:
                onCancelAction(buttonResId);
                break;
        }
    }

    /**
     * A good convenience method for picking up actions that may happen as part of alert dialogs
     *
     * @param buttonResId The alert button
     */
    protected void onOkAction(int buttonResId) {

    }

    /**
     * A good convenience method for picking up actions that may happen as part of alert dialogs
     *
     * @param buttonResId Cancel button
     */
    protected void onCancelAction(int buttonResId) {

    }

    /**
     * The OK button resumes the API request queue through onButtonClicked. Any resumption
     * therefore waits for the user to confirm.
     */
    public void showWifiLoginRequiredAlert() {

        AsyncTask<Void, Void, Long> task = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... arg) {
                return 0L;
            }

            @Override
            protected void onPostExecute(Long result) {

                if (stateSaved) {
                    return;
                }

                Fragment frag = getSupportFragmentManager().findFragmentByTag("alert_wifi_login_required");
                if (frag != null) {
                    // alert already showing.
                    return;
                }

                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(this.getClass().getSimpleName() + " - WIFILoginRequiredAlert");
                }

                AlertDialogArgsBuilder builder = new AlertDialogArgsBuilder();

                builder.setMessageId(R.string.error_wifi_login_required);
                builder.setTitleId(R.string.error_wifi_login_required_title);
                builder.setLockOrientation(false);
                builder.useDefaultWidth();
                builder.setPositiveButton(R.id.wifi_login_required_alert_button, R.string.ok);

                builder.build().show(BaseActivity.this.getSupportFragmentManager(), "alert_wifi_login_required");

            }
        };
        task.execute();
    }

    /**
     * Returns the queue held by the application, so all activities share one queue.
     */
    public ApiRequestQueue getRequestQueue() {
        return getPmApplication().getRequestQueue();
    }

    public void applyRotationOrientation() {
        ViewUtils.setOrientationFromRotation(this);
    }

    /**
     * Passes -1 as the message resource because the text is given directly; GenericAlertTask uses
     * the text whenever it is non-null.
     */
    protected void showTitledAlert(int titleResId, String message, String tag) {
        showAlert(titleResId, -1, message, R.string.ok, tag, false);
    }

    protected void showOkAlert(int titleResId, int messageResId, String tag) {
        showAlert(titleResId, messageResId, null, R.string.ok, tag, false);
    }

    /**
     * Resolves the message string at once and goes through the message-alert path. Unlike
     * showAlert, that path allows a second button and is not suppressed by other open alerts.
     */
    protected void showStandardAlert(int titleResId, int messageResId, int yesButton, int noButton, String tag) {
        showAlertFromResource(titleResId, messageResId, yesButton, noButton, 0, tag);
    }

    /**
     * The string comes from the application's resources. iconResId is passed on as the title icon
     * and the subtitle is left at 0.
     */
    private void showAlertFromResource(int titleResId, int messageResId, int yesButton,
                                       int noButton, int iconResId, String tag) {
        String message = PmApplication.getInstance().getResources().getString(messageResId);
        showMessageAlert(titleResId, message, yesButton, noButton, 0, iconResId, tag);
    }

    protected void showMessageAlertDefault(int titleResId, String message, int yesButton, int noButton, String tag) {
        showMessageAlert(titleResId, message, yesButton, noButton, 0, 0, tag);
    }

    protected void showAlertWithTitle(int titleResId, int messageResId, int yesButton, String tag) {
        showAlert(titleResId, messageResId, null, yesButton, tag, false);
    }

    protected void showAlertWithMessage(int titleResId, String message, int yesButton, String tag) {
        showAlert(titleResId, -1, message, yesButton, tag, false);
    }

    /**
     * Every caller in this class passes cancelable false. The request is dropped entirely when any
     * of the listed alerts is present, so those alerts are never covered by a generic one.
     */
    private void showAlert(int titleResId, int messageResId, String message, int yes, String tag, boolean cancelable) {

        if (stateSaved) {
            return;
        }

        Fragment frag = getSupportFragmentManager().findFragmentByTag("roles_and_rights_changed_alert");
        if (frag != null) { // this alert takes precedence, and so we don't show other alerts
            return;
        }

        frag = getSupportFragmentManager().findFragmentByTag("schedule_new_or_updated_alert");
        if (frag != null) {
            // alert already showing.
            return;
        }

        frag = getSupportFragmentManager().findFragmentByTag("logout_alert");
        if (frag != null) {
            // alert already showing.
            return;
        }

        frag = getSupportFragmentManager().findFragmentByTag("re_login_alert");
        if (frag != null) {
            // alert already showing.
            return;
        }

        frag = getSupportFragmentManager().findFragmentByTag("upgrade_required_alert");
        if (frag != null) {
            // alert already showing.
            return;
        }

        frag = getSupportFragmentManager().findFragmentByTag("generic_not_connected");
        if (frag != null) {
            // alert already showing.
            return;
        }

        // Cancelling the earlier pending task means that of several quick calls, only the last
        // dialog appears.
        if (alertTask != null && !alertTask.isCancelled()) {
            alertTask.cancel(true);
        }
        alertTask = new GenericAlertTask();
        alertTask.setGenericAlert(true);
        alertTask.setTag(tag);
        alertTask.setTitleResId(titleResId);
        alertTask.setMessageResId(messageResId);
        alertTask.setMessageText(message);
        alertTask.setOkButtonResId(yes);
        alertTask.setCancelable(cancelable);

        alertTask.execute();
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays until hideProgressIndicator runs;
     * onDestroy calls that method too. The layout is swapped in after show(), because the dialog
     * sets up its own content when it is first shown.
     */
    protected void showProgressIndicator() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        } else {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(this.getClass().getSimpleName() + "::startActionProgressIndicator already up!");
            }
        }
    }

    /**
     * A button id of -1 leaves that button out. Unlike showAlert, this path does not check the
     * other alert tags, and it replaces its own pending task.
     */
    protected void showMessageAlert(int titleResId, String message, int yesButton, int noButton, int subTitleResId, int drawableResId, final String tag) {

        if (stateSaved) {
            return;
        }

        if (messageTask != null && !messageTask.isCancelled()) {
            messageTask.cancel(true);
        }

        messageTask = new GenericAlertTask();
        messageTask.setGenericAlert(false);
        messageTask.setTag(tag);
        messageTask.setTitleResId(titleResId);
        messageTask.setMessageText(message);
        messageTask.setSubtitleResId(subTitleResId);
        messageTask.setIconResId(drawableResId);
        messageTask.setOkButtonResId(yesButton);
        messageTask.setCancelButtonResId(noButton);

        messageTask.execute();
    }

    public void unlockOrientation() {
        ViewUtils.setUnspecifiedOrientation(this);
    }

    /**
     * Hook that subclasses may override; the default is false.
     */
    protected boolean isDisplayRequired() {
        return false;
    }

    /**
     * Always unlocks orientation first. It reloads Me data only for the refresh label, for example
     * a generic alert whose OK label is R.string.refresh_me_data.
     */
    protected void handleRefreshAction(int titleResId) {
        unlockOrientation();

        if (titleResId == R.string.refresh_me_data) {
            MeRepository.getInstance().requestForegroundLoad();
        }
    }

    /**
     * A null username leaves the prefill extra out. Both logout flags are set, so the login screen
     * treats this as a remote logout.
     */
    protected void navigateToLogin(String prefilledUsername) {
        Intent intent = new Intent(this, LoginActivity.class);
        if (prefilledUsername != null) {
            intent.putExtra("preFilledUsername", prefilledUsername);
        }
        intent.putExtra("logout", true);
        intent.putExtra("remoteLogout", true);
        startActivity(intent);
    }

    /**
     * Any existing about box is dismissed before the new one is shown, so at most one is open.
     */
    protected void showAboutBox() {
        if (stateSaved) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Create and show the dialog.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("about_box");
        if (prev != null) {
            ((AboutDialogFragment) prev).dismiss();
        }
        AboutDialogFragment df = new AboutDialogFragment();
        df.show(transaction, "about_box");
    }

    protected void openDebugSettings() {
        startActivity(new Intent(this, DebugSettingsActivity.class));
    }


    /**
     * The OK button leads to a remote logout with the upgrade flag; see onButtonClicked.
     */
    public void showUpgradeRequiredAlert() {
        AsyncTask<Void, Void, Long> task = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... arg) {
                return 0L;
            }

            @Override
            protected void onPostExecute(Long result) {

                if (stateSaved) {
                    return;
                }

                Fragment frag = getSupportFragmentManager().findFragmentByTag("upgrade_required_alert");
                if (frag != null) {
                    // alert already showing.
                    return;
                }

                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(this.getClass().getSimpleName() + " - UpgradeRequiredAlert");
                }

                AlertDialogArgsBuilder builder = new AlertDialogArgsBuilder();

                builder.setMessageId(R.string.notify_update_required);
                builder.setTitleId(R.string.notify_update_required_hdr);
                builder.setLockOrientation(false);
                builder.useDefaultWidth();
                builder.setPositiveButton(R.id.upgrade_required_alert_ok_button, R.string.notify_update);

                builder.build().show(BaseActivity.this.getSupportFragmentManager(), "upgrade_required_alert");

            }
        };
        task.execute();
    }

    /**
     * The button label is sign_out, and its press goes to navigateToLogin with the stored user
     * name.
     */
    public void showReLoginAlert() {
        AsyncTask<Void, Void, Long> task = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... arg) {
                return 0L;
            }

            @Override
            protected void onPostExecute(Long result) {

                if (stateSaved) {
                    return;
                }

                Fragment frag = getSupportFragmentManager().findFragmentByTag("re_login_alert");
                if (frag != null) {
                    // alert already showing.
                    return;
                }

                AlertDialogArgsBuilder builder = new AlertDialogArgsBuilder();

                builder.setMessageId(R.string.relogin_message);
                builder.setTitleId(R.string.sign_in);
                builder.setLockOrientation(false);
                builder.useDefaultWidth();
                builder.setPositiveButton(R.id.relogin_alert_ok_button, R.string.sign_out);

                builder.build().show(BaseActivity.this.getSupportFragmentManager(), "re_login_alert");

            }
        };
        task.execute();
    }

    /**
     * Only the yes button is handled in onButtonClicked; the no button falls through without
     * further action.
     */
    protected void showLogoutAlert() {
        AsyncTask<Void, Void, Long> task = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                return 0L;
            }

            @Override
            protected void onPostExecute(Long dataChangeCount) {

                if (stateSaved) {
                    return;
                }

                Fragment frag = getSupportFragmentManager().findFragmentByTag("logout_alert");
                if (frag != null) {
                    // alert already showing.
                    return;
                }

                AlertDialogArgsBuilder builder = new AlertDialogArgsBuilder();

                builder.setMessageId(R.string.sign_out_warning);
                builder.setTitleId(R.string.sign_out);
                builder.setLockOrientation(false);
                builder.useDefaultWidth();
                builder.setPositiveButton(R.id.logout_alert_ok_button, R.string.yes);
                builder.setNegativeButton(R.id.logout_alert_cancel_button, R.string.no);

                builder.build().show(BaseActivity.this.getSupportFragmentManager(), "logout_alert");

            }
        };
        task.execute();
    }

    /**
     * While this alert is shown, showAlert suppresses every generic alert.
     */
    public void showRolesChangedAlert() {
        AsyncTask<Void, Void, Long> task = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                return 0L;
            }

            @Override
            protected void onPostExecute(Long dataChangeCount) {

                if (stateSaved) {
                    return;
                }

                Fragment frag = getSupportFragmentManager().findFragmentByTag("roles_and_rights_changed_alert");
                if (frag != null) {
                    // alert already showing.
                    return;
                }

                AlertDialogArgsBuilder builder = new AlertDialogArgsBuilder();

                builder.setMessageId(R.string.roles_and_rights_changed);
                builder.setTitleId(R.string.roles_and_rights_changed_title);
                builder.setLockOrientation(false);
                builder.useDefaultWidth();
                builder.setPositiveButton(R.id.roles_and_rights_changed_alert_ok_button, R.string.ok);

                builder.build().show(BaseActivity.this.getSupportFragmentManager(), "roles_and_rights_changed_alert");
            }
        };
        task.execute();
    }

    /**
     * Its presence also blocks showAlert. The view button opens the schedule list on phones only.
     */
    protected void showScheduleUpdatedAlert() {
        AsyncTask<Void, Void, Long> task = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                return 0L;
            }

            @Override
            protected void onPostExecute(Long dataChangeCount) {

                if (stateSaved) {
                    return;
                }

                Fragment frag = getSupportFragmentManager().findFragmentByTag("schedule_new_or_updated_alert");
                if (frag != null) {
                    // alert already showing.
                    return;
                }

                AlertDialogArgsBuilder builder = new AlertDialogArgsBuilder();

                builder.setMessageId(R.string.notify_schedule_update);
                builder.setTitleId(R.string.notify_schedule_update_hdr);
                builder.setLockOrientation(false);
                builder.useDefaultWidth();
                builder.setPositiveButton(R.id.schedule_new_or_updated_alert_ok_button, R.string.notify_view);

                builder.build().show(BaseActivity.this.getSupportFragmentManager(), "schedule_new_or_updated_alert");

            }
        };
        task.execute();
    }

    /**
     * The view button opens the schedule list on phones only, as the schedule-update alert does.
     */
    protected void showShiftNoLongerAvailableAlert() {
        AsyncTask<Void, Void, Long> task = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                return 0L;
            }

            @Override
            protected void onPostExecute(Long dataChangeCount) {

                if (stateSaved) {
                    return;
                }

                Fragment frag = getSupportFragmentManager().findFragmentByTag("shift_no_longer_available_alert");
                if (frag != null) {
                    // alert already showing.
                    return;
                }

                AlertDialogArgsBuilder builder = new AlertDialogArgsBuilder();

                builder.setMessageId(R.string.notify_shift_offer_no_longer_available);
                builder.setTitleId(R.string.shift_offer);
                builder.setLockOrientation(false);
                builder.useDefaultWidth();
                builder.setPositiveButton(R.id.shift_offer_no_longer_available_alert_ok_button, R.string.notify_view);

                builder.build().show(BaseActivity.this.getSupportFragmentManager(), "shift_no_longer_available_alert");

            }
        };
        task.execute();
    }

    /**
     * Screen-size flags come from application resources before subclasses use them. titleBar is
     * built after super.onCreate, so it exists by the time a subclass's setContentView calls
     * configureActionBar.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(this.getClass().getSimpleName() + " - onCreate " + hashCode());
        }
        super.onCreate(bundle);
        Resources res = PmApplication.getInstance().getResources();
        isTablet = res.getBoolean(R.bool.isTablet);
        isXLargeScreen = res.getBoolean(R.bool.isXLargeOrBigger);

        // Touching the singleton here means it exists before onResume adds this activity as an
        // observer.
        UserContextManager.getInstance(); // initializes the singleton.

        titleBar = new ActionBarTitleView(this, getClass());
        titleBar.setListener(popupClickListener);
    }

    /**
     * Opens the picker only if none is open; popupListener clears the field when it closes.
     */
    private final ActionBarTitleView.SubtitleClickListener popupClickListener = new ActionBarTitleView.SubtitleClickListener() {
        @Override
        public void onSubtitleClick(View view) {

            if (popup == null) {
                popup = new LocationPickerPopup(BaseActivity.this, popupListener, BaseActivity.this.getClass());

                popup.setAnchorAndShow(view, getWindow());
            }
        }
    };

    /**
     * Passes new intents to Localytics so that tracking also sees activities reused through
     * singleTop or CLEAR_TOP.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Localytics.onNewIntent(this, intent);
    }

    /**
     * Callbacks and tasks are cleared first so nothing tries to show UI while the activity is torn
     * down. The progress dialog is dismissed so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(this.getClass().getSimpleName() + " - onDestroy " + hashCode());
        }

        handler.removeCallbacksAndMessages(null);  // remove all callbacks and messages

        cancelTasks();
        hideProgressIndicator();

        PmApplication pmApp = getPmApplication();
        // Pairs with pushActivity in onResume. Unlike the UserContextManager observer, this one
        // stays registered while paused.
        pmApp.getController().removeActivity(this);

        super.onDestroy();
    }

    /**
     * Safe to call repeatedly: after the first dismiss the field is null and later calls do
     * nothing.
     */
    protected void hideProgressIndicator() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Home or Up simply finishes this activity rather than starting a parent activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing on layouts without the split details container. Both directions animate from
     * the middle of the view.
     */
    protected void setSplitDetailsVisible(boolean visible) {
        View detailsFormContainer = this.findViewById(R.id.split_details_view);
        if (detailsFormContainer != null) {
            if (visible) {
                ViewUtils.showViewsWithOrigin(detailsFormContainer, null, ViewUtils.RevealOrigin.Middle);
            } else {
                ViewUtils.animateVisibility(detailsFormContainer, null, ViewUtils.RevealOrigin.Middle, false, false);
            }
        }
    }

    /**
     * Stops observing before super.onPause, so update is never called while paused.
     */
    @Override
    protected void onPause() {
        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(this.getClass().getSimpleName() + " - onPause " + hashCode());
        }

        UserContextManager.getInstance().removeObserver(this);
        resumed = false;
        super.onPause();
        Localytics.onActivityPause(this);
    }

    /**
     * The Play Services check runs before the nag. If it showed its own dialog, the blocking
     * action-item alert is skipped for this resume.
     */
    @Override
    protected void onResume() {

        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(this.getClass().getSimpleName() + " - onResume " + hashCode());
        }

        if (!checkPlayServices()) {
            showBlockingAlertIfApplicable();
        }

        super.onResume();
        Localytics.onActivityResume(this);

        PmApplication pmApp = getPmApplication();
        pmApp.getController().pushActivity(this);

        // resumed is set before the observer is added, so any update received already sees the
        // activity as resumed.
        resumed = true;
        UserContextManager.getInstance().addObserver(this);
    }

    /**
     * Public, so callers outside onResume can trigger the nag. It shows only when ActionItemNagger
     * reports that nagging is due.
     */
    public void showBlockingAlertIfApplicable() {

        if (ActionItemNagger.shouldNag()) {
            showBlockingActionItemAlert();
        }
    }

    /**
     * Pending alert tasks are cancelled, not deferred: an alert requested just before state saving
     * is lost and must be requested again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        stateSaved = true;
        cancelTasks();
        super.onSaveInstanceState(outState);

    }

    /**
     * Cleared only after the fragments have resumed, which is when dialog transactions are allowed
     * again.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        stateSaved = false;
    }

    /**
     * Default observer callback does nothing; subclasses override it and receive calls only
     * between onResume and onPause.
     */
    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Only the layout-id overload is overridden here, so only layouts set through it get the
     * action bar configured automatically.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        configureActionBar();
    }

    /**
     * Does nothing if an action bar already exists, for example one supplied by the theme.
     * Otherwise it installs the layout's toolbar and the custom title.
     */
    protected void configureActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar == null) {

            ensureToolbar();
            bar = getSupportActionBar();
            if (bar != null) {

                if (titleBar != null) {
                    // The subtitle, which opens the location picker, is enabled only when Me data
                    // is loaded.
                    titleBar.setSubtitleEnabled(MeRepository.getInstance().getCurrent() != null);
                    bar.setCustomView(titleBar);
                    bar.setDisplayShowCustomEnabled(true);
                }

                bar.setDisplayShowTitleEnabled(false);

                // The four top-level context activities keep no Up arrow; every other screen shows
                // one, which onOptionsItemSelected turns into finish().
                if (!(this instanceof EmployeeContextActivity)
                        && !(this instanceof ManagerContextActivity)
                        && !(this instanceof RecruiterContextActivity)
                        && !(this instanceof RecruiterTabActivity)
                        ) {
                    bar.setDisplayUseLogoEnabled(false);
                    bar.setDisplayHomeAsUpEnabled(true);
                    bar.setDisplayShowHomeEnabled(false);
                    bar.setHomeButtonEnabled(true);
                }
            }
        }
    }

    /**
     * Uses the layout's toolbar only when there is no action bar yet and the layout contains that
     * toolbar id.
     */
    protected void ensureToolbar() {

        ActionBar bar = getSupportActionBar();
        if (bar == null) {
            Toolbar toolbar = (Toolbar) this.findViewById(R.id.action_bar_toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
    }

    /**
     * Empty notification hooks from here on. Subclasses override the ones they care about, and
     * callers may invoke any of them on any BaseActivity.
     */
    public void onNewSchedule() {
    }

    public void onScheduleUpdated(String resourceId) {
    }

    public void onShiftOfferRequestApproved() {
    }

    public void onShiftOfferAcceptanceApproved() {
    }

    public void onShiftOfferRequestDenied() {
    }

    public void onUserDataUpdated() {
    }

    public void onFeedItemsChanged() {
    }

    public void onCourseAssignmentChanges() {
    }

    public void onShiftOfferAcceptanceDenied() {
    }

    public void onScheduleItemsChanged(boolean allItemsSeen) {
    }

    public void onShiftOfferRescinded(String resourceId) {
    }

    public void onTimeOffRequestApproved() {
    }

    public void onTimeOffRequestDenied() {
    }

    public void onTimeOffsSeen() {
    }


    /**
     * Empty hook for subclasses.
     */
    protected void onExtraSetup() {
    }

    /**
     * One alert request, filled through setters and shown in onPostExecute. Unset ints stay 0,
     * which means title, subtitle and icon are left out; buttons are left out only when set to -1.
     */
    private class GenericAlertTask extends AsyncTask<Void, Void, Long> {

        private int messageResId;
        private String messageText;
        private String tag;
        private boolean isGenericAlert;
        private int titleResId;
        private int okButtonResId;
        private int cancelButtonResId;
        private int subtitleResId;
        private boolean cancelable = false;
        private int iconResId;

        @Override
        protected Long doInBackground(Void... params) {
            return 0L;
        }

        @Override
        protected void onPostExecute(Long dataChangeCount) {

            // A finishing activity or a cancelled request shows nothing. The stateSaved check
            // after it covers the window between saving state and onPostResume.
            if (isFinishing() || isCancelled()) {
                // app already closed
                return;
            }

            if (stateSaved) {
                return;
            }

            // Literal text wins; the resource id is looked up only when no text was given.
            String message = messageText;
            if (message == null) {
                message = getString(messageResId);
            }

            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(GenericAlertTask.class.getSimpleName() + " - " + message);
            }

            // Unlike the dedicated alerts, an open dialog with the same tag is replaced, so the
            // newest content is shown.
            DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (prev != null) {
                // already showing - just dismiss it
                prev.dismiss();
            }

            AlertDialogArgsBuilder builder = new AlertDialogArgsBuilder();
            builder.setLockOrientation(false);
            builder.useDefaultWidth();
            builder.setCancelable(cancelable);

            // Both 0 and -1 mean no title.
            if (titleResId != 0 && titleResId != -1) {
                builder.setTitleId(titleResId);
            }

            // The subtitle resource is given to the builder as its message icon.
            if (subtitleResId != 0) {
                builder.setMessageIconId(subtitleResId);
            }

            if (iconResId != 0) {
                builder.setTitleIconId(iconResId);
            }

            // The generic path always has exactly one positive button. The message path can have
            // zero, one or two buttons, depending on which ids are -1.
            if (isGenericAlert) {
                builder.setMessage(message);
                builder.setPositiveButton(R.id.generic_alert_ok_button, okButtonResId);
            } else {
                builder.setMessage(messageText);
                if (okButtonResId != -1) {
                    builder.setPositiveButton(R.id.generic_message_ok_button, okButtonResId);
                }
                if (cancelButtonResId != -1) {
                    builder.setNegativeButton(R.id.generic_message_cancel_button, cancelButtonResId);
                }
            }

            builder.build().show(BaseActivity.this.getSupportFragmentManager(), tag);
        }

        public void setMessageText(String messageText) {
            this.messageText = messageText;
        }

        public void setMessageResId(int messageResId) {
            this.messageResId = messageResId;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setGenericAlert(boolean isGenericAlert) {
            this.isGenericAlert = isGenericAlert;
        }

        public void setTitleResId(int titleResId) {
            this.titleResId = titleResId;
        }

        public void setOkButtonResId(int okButtonResId) {
            this.okButtonResId = okButtonResId;
        }

        public void setCancelButtonResId(int cancelButtonResId) {
            this.cancelButtonResId = cancelButtonResId;
        }

        public void setSubtitleResId(int resId) {
            this.subtitleResId = resId;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }

    }
}
