/*
 * Base for manager-mode tab screens that turns a push-notification intent into a change of the
 * manager context. onCreate restores lastIntentId and, for a not-yet-handled system-notification
 * intent, finishes the other activities on the stack. onNewIntent adopts a newer intent, and
 * handleNotificationIntent acts on each intent id once, adjusting the applications-tab preference
 * and switching mode or unit through switchContext. Both switchContext and onResume leave for a
 * landing screen when the manager context does not support this activity. lastIntentId survives
 * recreation through the saved-state key "id".
 */
package com.calrirel.android.ui.activities.toplevel.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;

import com.calrirel.android.gcm.PushNotificationBuilder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.session.ContextMode;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.controllers.ActivityStackManager;
import com.calrirel.android.ui.util.ViewUtils;

public abstract class ManagerTabActivity extends TabActivity {
    /**
     * Id of the last notification intent acted on. Intents without "IntentId" read as -2, so the
     * first plain intent (-2 versus the initial -1) is handled once and later plain intents are
     * skipped.
     */
    private int lastIntentId;

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (titleBar != null) {
            titleBar.setSubtitleActive(true);
        }
    }

    /**
     * Returns true only when a mode or unit switch was started; a null intent or an already-seen
     * id returns false with no side effects.
     */
    protected boolean handleNotificationIntent(final Intent intent) {
        if (intent == null) {
            return false;
        }

        int id = intent.getIntExtra("IntentId", -2);
        if (lastIntentId == id) {
            return false;
        }
        // Recorded before any work so a second call with the same intent returns at the id check
        // instead of switching again.
        lastIntentId = id;

        boolean isContextSwitched = false;
        String unitId = PushNotificationBuilder.getUnitId(intent);
        if (unitId != null) {
            ChangeType change = PushNotificationBuilder.getChangeType(intent);
            // For the two new-applicant notifications the applications screen is forced to the
            // "all" tab; reloadContent runs only when the stored tab actually changes.
            if(   change == ChangeType.MANAGER_NEW_APPLICANT_SOME_JOBS_AT_LOCATION
               || change == ChangeType.MANAGER_NEW_APPLICANT_ALL_JOBS_AT_LOCATION) {

                if(PmPreferences.getJobApplicationsLastTab() != PmPreferences.TabType.MANAGER_JOB_APPLICATIONS_ALL) {
                    PmPreferences.setJobApplicationsLastTab(PmPreferences.TabType.MANAGER_JOB_APPLICATIONS_ALL);
                    reloadContent();
                }
            }

            // Outside manager mode the mode is set before switchContext, so the manager context is
            // the one consulted there; in manager mode a switch happens only when the current job
            // id is null or differs.
            if (!UserContextManager.getInstance().isManagerMode()) {
                UserContextManager.getInstance().setContextMode(ContextMode.ManagerContext);
                switchContext(unitId);
                isContextSwitched = true;

            } else {
                String curUnitId = UserContextManager.getManagerContext().getJobId();
                if (curUnitId == null || ! curUnitId.equals(unitId)) {
                    switchContext(unitId);
                    isContextSwitched = true;
                }
            }
        }
        // Notification extras are stripped so later reads of this intent carry no target, while
        // "IntentId" stays for the duplicate check.
        intent.removeExtra("UnitId");
        intent.removeExtra("UnitId");
        intent.removeExtra("ChangeType");
        return isContextSwitched;
    }

    @Override
    protected boolean switchContext(String unitId) {
        // Loads the job only when it is not already the current one.
        String curUnitId = UserContextManager.getManagerContext().getJobId();
        if (curUnitId == null || ! curUnitId.equals(unitId)) {
            UserContextManager.getManagerContext().loadJob(unitId);
        }

        // When the manager context does not support this activity, the landing screen opens with a
        // ModesSwitch reason, this activity finishes and true is returned without calling super.
        if (!UserContextManager.getManagerContext().isSupportedActivity(this)) {
            Intent landingIntent = UserContextManager.getInstance().buildLandingIntent(this, UserContextManager.LandingReason.ModesSwitch);
            ViewUtils.startActivityWithTransition(this, landingIntent, null, null);
            finish();
            return true;
        } else {
            return super.switchContext(unitId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reset before restoring so a fresh launch starts at -1, which differs from the -2 default
        // of an intent without an id.
        lastIntentId = -1;
        if (savedInstanceState != null) {
            lastIntentId = savedInstanceState.getInt("id");
        }

        Intent intent = getIntent();
        String intentSender = intent.getStringExtra("intentSender");
        // compareTo equal to 0 means an exact match on the sender tag.
        if (intentSender != null && intentSender.compareTo("PMSystemNotification") == 0) {
            int id = intent.getIntExtra("IntentId", -2);
            // After recreation with the same intent the restored id matches, so other activities
            // are not finished a second time.
            if (lastIntentId != id) {
                ActivityStackManager.getInstance().finishOtherActivities(this);
            }

        }
        // Registered with the manager context before super.onCreate runs.
        UserContextManager.getManagerContext().setActivity(getClass());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        int id = newIntent.getIntExtra("IntentId", -2);
        // Only an intent with an unseen id replaces getIntent(); a repeat of the handled one is
        // ignored.
        if (lastIntentId != id) {
            setIntent(newIntent);
        }
    }

    @Override
    protected void onResume() {

        // The support check runs before super.onResume, which is still called after finish()
        // because the lifecycle requires it.
        if (!UserContextManager.getManagerContext().isSupportedActivity(this)) {
            Intent landingIntent = UserContextManager.getInstance().buildLandingIntent(this, UserContextManager.LandingReason.ModesSwitch);
            startActivity(landingIntent);
            finish();
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("id", lastIntentId);
    }

    /**
     * Shows a fragment's failed request under the screen's title: the generic message when error is
     * -1, and an OK button alone when errorAction is -1. Then logs it as the tab screens do.
     */
    protected void showRequestFailure(int titleId, Fragment fragment, int error, int errorAction, String action) {
        if (error == -1) {
            error = R.string.generic_processing_request_message;
        }
        if (errorAction == -1) {
            showOkAlert(titleId, error, action);
        } else {
            showAlertWithTitle(titleId, error, errorAction, action);
        }
        // Logs the substituted error id, so a -1 input is recorded as the generic message.
        super.onFragmentRequestSent(fragment, error, errorAction, action);
    }

    /** In single-pane layout, the right drawer shows the options view in place of what it held. */
    protected void showOptionsDrawer(View optionsView) {
        // Clearing first leaves the options view as the drawer's only child; the fixed id lets it
        // be found in the drawer afterwards.
        ViewGroup drawer = findViewById(R.id.drawer_right);
        drawer.removeAllViews();
        optionsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        optionsView.setId(R.id.activity_settings_drawer);
        drawer.addView(optionsView);
    }

    /**
     * Called by handleNotificationIntent when a notification changes the stored tab.
     */
    protected abstract void reloadContent();
}
