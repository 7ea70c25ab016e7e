/*
 * Base for screens shown in the employee context. On creation it registers its class with the
 * employee context. When it is launched from a system notification, it first clears the other
 * activities and may switch the session from manager mode to employee mode. onNewIntent applies
 * the same notification check to later intents. switchContext reloads the job only when the id
 * changes, and onResume sends the user to the landing screen when employee access is not granted.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.content.Intent;
import android.os.Bundle;

import com.calrirel.android.session.ContextMode;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.controllers.ActivityStackManager;

public abstract class EmployeeContextActivity
    extends SwipeRefreshActivity
{
    /**
     * Returns true only for a notification intent that arrives while manager mode is active. In
     * that case it flips the mode to employee context and reloads the job with a null id. A null
     * intent, a missing or different sender, or a session already in employee mode all leave state
     * untouched and return false.
     */
    private static boolean handleSystemNotificationIntent(Intent intent)
    {
        boolean result = false;

        if (intent != null)
        {
            String sender = intent.getStringExtra("intentSender");

            // compareTo returning 0 is an exact, case-sensitive match on the sender string.
            if (sender != null && sender.compareTo("PMSystemNotification") == 0)
            {
                if (UserContextManager.getInstance().isManagerMode())
                {
                    UserContextManager.getInstance().setContextMode(ContextMode.EmployeeContext);

                    UserContextManager.getEmployeeContext().loadJob(null);

                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    protected void configureActionBar()
    {
        super.configureActionBar();
        if (titleBar != null)
            titleBar.setSubtitleEnabled(false);
    }

    @Override
    protected boolean switchContext(String userId)
    {
        // get current employee id
        String currentEmployeeId = UserContextManager.getEmployeeContext().getJobId();

        // set employee id if needed
        if (currentEmployeeId == null || currentEmployeeId.equals(userId) == false)
            UserContextManager.getEmployeeContext().loadJob(userId);

        return super.switchContext(userId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        String sender = intent.getStringExtra("intentSender");

        // The stack is cleared and the mode switched before super.onCreate, so base-class setup
        // already runs in the employee context.
        if (sender != null && sender.compareTo("PMSystemNotification") == 0)
        {
            // opened from a system notification: clear the activity stack
            ActivityStackManager.getInstance().finishOtherActivities(this);
            handleSystemNotificationIntent(intent);
        }

        UserContextManager.getEmployeeContext().setActivity( getClass() );

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        handleSystemNotificationIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume()
    {
        // finish() does not end this method, so super.onResume still runs for an activity that is
        // about to close.
        if (UserContextManager.getEmployeeContext().isAccessGranted() == false)
        {
            Intent landingIntent = UserContextManager.getInstance().buildLandingIntent(this, UserContextManager.LandingReason.ModesSwitch);
            startActivity(landingIntent);
            finish();
        }

        super.onResume();
    }
}
