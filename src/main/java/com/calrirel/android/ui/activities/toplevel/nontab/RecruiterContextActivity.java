/*
 * Base for recruiter-context screens, using the same notification-id bookkeeping as the manager
 * base but keyed to business ids. onCreate records a notification's id right after deciding
 * whether to clear the other activities, so a recreated activity holding the same intent does not
 * clear them again. onNewIntent and onSaveInstanceState keep that id current and persisted under
 * "id". switchContext reloads the business only when one is already loaded and the requested id
 * differs; with no business loaded, it loads nothing. Unsupported activities are redirected to the
 * landing screen.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.content.Intent;
import android.os.Bundle;

import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.controllers.ActivityStackManager;

public abstract class RecruiterContextActivity
    extends SwipeRefreshActivity
{
    /**
     * Reset to -1 in onCreate as well, before the saved value is read.
     */
    private int lastIntentId = -1;

    @Override
    protected void configureActionBar()
    {
        super.configureActionBar();
        if (titleBar != null)
            titleBar.setSubtitleActive(true);
    }

    @Override
    protected boolean switchContext(String userId)
    {
        // get current Recruiter id
        String currentRecruiterId = UserContextManager.getRecruiterContext().getBusinessId();

        // set recruiter id if needed
        if ((currentRecruiterId != null) && (currentRecruiterId.equals(userId) == false))
            UserContextManager.getRecruiterContext().loadBusiness(userId);

        boolean updated =  true;
        // Checked after any reload, so support is judged against the recruiter context the reload
        // just set.
        if (UserContextManager.getRecruiterContext().isSupportedActivity(this) == false)
        {
            Intent landingIntent = UserContextManager.getInstance().buildLandingIntent(this, UserContextManager.LandingReason.ModesSwitch);
            startActivity(landingIntent);
            finish();
        }
        else
        {
            updated = super.switchContext(userId);
        }

        return updated;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        lastIntentId = -1;
        if (savedInstanceState != null)
            lastIntentId = savedInstanceState.getInt("id");

        Intent intent = getIntent();
        String sender = intent.getStringExtra("intentSender");

        if (sender != null && sender.compareTo("PMSystemNotification") == 0)
        {
            int intentId = intent.getIntExtra("IntentId", -2);
            if (lastIntentId != intentId)
            {
                // opened from a new system notification: clear the activity stack
                ActivityStackManager.getInstance().finishOtherActivities(this);
            }
            // Traced example: first launch with IntentId 5 gives -1 != 5, so the stack is cleared
            // and 5 is stored. After a rotation, 5 is restored from the bundle, matches the
            // intent, and nothing is cleared.
            lastIntentId = intentId;
        }

        UserContextManager.getRecruiterContext().setActivity( getClass() );

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        int intentId = intent.getIntExtra("IntentId", -2);
        // A repeated id keeps the current intent, so getIntent() only changes for a new
        // notification.
        if (lastIntentId != intentId)
            setIntent(intent);
    }

    @Override
    protected void onResume()
    {
        if (UserContextManager.getRecruiterContext().isSupportedActivity(this) == false)
        {
            Intent landingIntent = UserContextManager.getInstance().buildLandingIntent(this, UserContextManager.LandingReason.ModesSwitch);
            startActivity(landingIntent);
            finish();
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt("id", lastIntentId);
    }
}
