/*
 * Base for manager-context screens that remembers the id of the last handled notification intent,
 * so the same notification is acted on once. The id survives recreation through the "id" bundle
 * entry. onCreate restores the id and clears other activities only for a notification whose id is
 * new. onNewIntent adopts an intent with an unseen id as the current intent. handleIntent, for
 * subclasses to call, records the id, marks pending lists as visible, and switches into manager
 * mode or to the notification's manager. switchContext and onResume both redirect to the landing
 * screen when the manager context does not support this activity.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.content.Intent;
import android.os.Bundle;

import com.calrirel.android.gcm.PushNotificationBuilder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.session.ContextMode;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.controllers.ActivityStackManager;

public abstract class ManagerContextActivity
    extends SwipeRefreshActivity
{
    /**
     * -1 means nothing has been handled yet. An intent without "IntentId" reads as -2, so an
     * id-less notification counts as new until handleIntent stores -2.
     */
    private int lastIntentId;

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
        // get current manager id
        String currentManagerId = UserContextManager.getManagerContext().getJobId();

        // set manager id if needed
        if (currentManagerId == null || currentManagerId.equals(userId) == false)
            UserContextManager.getManagerContext().loadJob(userId);

        // Starts true, so the redirect branch reports true without calling the base switch.
        boolean updated = true;

        // Checked after the job is loaded, because the newly loaded manager context decides
        // whether this screen is supported.
        if (UserContextManager.getManagerContext().isSupportedActivity(this) == false)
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
        // restore the id of the last handled intent
        lastIntentId = -1;
        // Restores the value written in onSaveInstanceState, so recreating the activity does not
        // clear the stack again for the same notification.
        if (savedInstanceState != null)
            lastIntentId = savedInstanceState.getInt("id");

        Intent intent = getIntent();
        String sender = intent.getStringExtra("intentSender");

        if (sender != null && sender.compareTo("PMSystemNotification") == 0)
        {
            // opened from a new system notification: clear the activity stack
            int intentId = intent.getIntExtra("IntentId", -2);
            // For example, with a saved id of 7 and a launching intent whose IntentId is 7,
            // nothing is cleared after a rotation. onCreate itself never updates lastIntentId;
            // only handleIntent does.
            if (lastIntentId != intentId)
            {
                ActivityStackManager.getInstance().finishOtherActivities(this);
            }
        }

        UserContextManager.getManagerContext().setActivity( getClass() );

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        int intentId = intent.getIntExtra("IntentId", -2);
        // Only an intent with an unseen id replaces getIntent(), so later reads of getIntent() see
        // the newest notification while a repeat keeps the old one.
        if (lastIntentId != intentId)
            setIntent(intent);
    }

    @Override
    protected void onResume()
    {
        if (UserContextManager.getManagerContext().isSupportedActivity(this) == false)
        {
            Intent landingIntent = UserContextManager.getInstance().buildLandingIntent(this, UserContextManager.LandingReason.ModesSwitch);
            startActivity(landingIntent);
            // super.onResume still runs after finish() because control continues past the if
            // block.
            finish();
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Written after the super call, into the same bundle that onCreate later reads.
        outState.putInt("id", lastIntentId);
    }

    /**
     * Returns true when it starts a context switch, either entering manager mode or changing to a
     * different manager. The id is recorded even when the intent carries no unit id.
     */
    protected boolean handleIntent(Intent intent)
    {
        boolean result = false;

        if (intent != null)
        {
            // skip an intent whose id was already handled
            int intentId = intent.getIntExtra("IntentId", -2);
            if (lastIntentId != intentId)
            {
                // Stored before any processing, so a redelivered intent with the same id is
                // skipped on later calls.
                lastIntentId = intentId;

                String managerId = PushNotificationBuilder.getUnitId(intent);
                // Without a unit id, both the preference changes and the context switch are
                // skipped, but the extras below are still removed.
                if (managerId != null)
                {
                    // get change type
                    ChangeType notificationType = PushNotificationBuilder.getChangeType(intent);

                    if (notificationType != null)
                    {
                        // new push notification issued, show "pending" collections
                        // update badge counter
                        if (notificationType == ChangeType.MANAGER_NEW_TIME_OFF_REQUEST)
                        {
                            // show "pending" time offs
                            boolean sameValue = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_TIME_OFFS_SHOW_PENDING);
                            // The drawer is re-inflated only when the preference actually flips
                            // from false to true. For example, if it was already true, neither the
                            // write nor the badge refresh happens.
                            if (sameValue == false)
                                PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_TIME_OFFS_SHOW_PENDING, true);
                            // refresh badge counter only if the preference was changed
                            if ((sameValue == false) && (getActivityDrawer() != null))
                                getActivityDrawer().inflateLayout();
                        }
                        else if (notificationType == ChangeType.MANAGER_NEW_SHIFT_OFFER)
                        {
                            // show "pending" shift offers
                            boolean sameValue = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SHOW_WITH_NO_CANDIDATES);
                            if (sameValue == false)
                                PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SHOW_WITH_NO_CANDIDATES, true);
                            // refresh badge counter only if the preference was changed
                            if ((sameValue == false) && (getActivityDrawer() != null))
                                getActivityDrawer().inflateLayout();
                        }
                    }

                    // check if current mode is manager
                    if (UserContextManager.getInstance().isManagerMode() == false)
                    {
                        UserContextManager.getInstance().setContextMode(ContextMode.ManagerContext);
                        // result is set before switchContext runs, so true is returned even if
                        // switchContext redirects to the landing screen instead.
                        result = true;
                        switchContext(managerId);
                    }
                    else
                    {
                        // check current manager id
                        String currentManagerId = UserContextManager.getManagerContext().getJobId();
                        // Already in manager mode: switching happens only when no manager is
                        // loaded or the notification names a different one.
                        if (currentManagerId == null || currentManagerId.equals(managerId) == false)
                        {
                            result = true;
                            switchContext(managerId);
                        }
                    }
                }

                // remove intent extras
                intent.removeExtra("UnitId");
                // Only UnitId and ChangeType are removed. IntentId stays on the intent for the
                // later id comparisons.
                intent.removeExtra("ChangeType");
            }
        }

        return result;
    }
}
