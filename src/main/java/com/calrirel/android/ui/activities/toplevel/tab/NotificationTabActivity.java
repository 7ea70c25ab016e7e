/*
 * Handles notification launch intents for tab screens and keeps the employee context in step with
 * the screen shown. A launch intent whose intentSender is "PMSystemNotification" makes onCreate
 * finish other activities and, through handleNotificationIntent, leave manager mode. Its IntentId
 * is kept in lastIntentId, which is saved under "id" and restored, so one notification is acted on
 * only once across onCreate, onResume and recreation. switchContext and onResume send the user to
 * a landing screen when the employee context cannot host this activity.
 */
package com.calrirel.android.ui.activities.toplevel.tab;

import android.content.Intent;
import android.os.Bundle;

import com.calrirel.android.session.ContextMode;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.controllers.ActivityStackManager;
import com.calrirel.android.ui.util.ViewUtils;

public abstract class NotificationTabActivity extends TabActivity {
    /**
     * IntentId of the last intent seen; -1 until set in onCreate, and compared with each incoming
     * id to skip repeats.
     */
    private int lastIntentId;

    protected boolean handleNotificationIntent(Intent intent) {
        if (intent != null) {
            // A missing extra reads as -2, which differs from the initial -1, so an intent without
            // IntentId is still processed once; any new id updates lastIntentId even when the
            // sender is not a notification.
            int intentId = intent.getIntExtra("IntentId", -2);
            if (lastIntentId != intentId) {
                lastIntentId = intentId;
                String intentSender = intent.getStringExtra("intentSender");
                if (intentSender != null && intentSender.compareTo("PMSystemNotification") == 0) {
                    // go to employee mode if we are in manager mode
                    if (UserContextManager.getInstance().isManagerMode()) {
                        UserContextManager.getInstance().setContextMode(ContextMode.EmployeeContext);
                        UserContextManager.getEmployeeContext().loadJob(null);
                        // Returns true only when this call left manager mode; a repeated IntentId
                        // or any other path returns false.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (titleBar != null) {
            titleBar.setSubtitleActive(false);
        }
    }

    @Override
    protected boolean switchContext(String personId) {
        String currentPersonId = UserContextManager.getEmployeeContext().getJobId();
        // The job is loaded only when the requested id differs: current "A" and requested "A"
        // skips the load.
        if (currentPersonId == null || !currentPersonId.equals(personId)) {
            UserContextManager.getEmployeeContext().loadJob(personId);
        }

        boolean contextSwitched = true;
        // Check the context from here, if its not EmployeeContext, switch it
        if(!UserContextManager.getEmployeeContext().isSupportedActivity(this)) {

            // setup switching context.
            Intent intent = UserContextManager.getInstance().buildLandingIntent(this, UserContextManager.LandingReason.ModesSwitch);

            // A landing intent replaces this activity, and the base switch, including
            // TabActivity's pager rebuild, is skipped.
            ViewUtils.startActivityWithTransition(this, intent, null, null);
            finish();
            contextSwitched = true;
        }
        else {
            // Let the base class handle this case
            contextSwitched = super.switchContext(personId);
        }

        return contextSwitched;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        lastIntentId = -1;
        if (savedInstanceState != null) {
            lastIntentId = savedInstanceState.getInt("id");
        }

        Intent intent = getIntent();

        String intentSender = intent.getStringExtra("intentSender");
        if (intentSender != null && intentSender.compareTo("PMSystemNotification") == 0) {
            int intentId = intent.getIntExtra("IntentId", -2);
            // On a restored instance the saved id equals the intent's, so other activities are not
            // finished again after rotation.
            if (lastIntentId != intentId) {
                ActivityStackManager.getInstance().finishOtherActivities(this);
            }
            handleNotificationIntent(intent);
        }

        // Recorded before the base onCreate builds the layout and pager.
        UserContextManager.getEmployeeContext().setActivity(this.getClass());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int intentId = intent.getIntExtra("IntentId", -2);
        if (lastIntentId != intentId) {
            // make sure getIntent() returns this new intent on subsequent calls
            setIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        // Check the context from here, if its not EmployeeContext, switch it
        if(!UserContextManager.getEmployeeContext().isSupportedActivity(this)) {

            //setup switching context.
            Intent intent = UserContextManager.getInstance().buildLandingIntent(this, UserContextManager.LandingReason.ModesSwitch);
            this.startActivity(intent);
            this.finish();
        }

        // super.onResume must still run after finish(), as Android requires.
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("id", lastIntentId);
    }
}
