/*
 * Base for recruiter-mode tab screens that applies a push-notification intent to the recruiter
 * context. It follows the same id bookkeeping as its manager counterpart: lastIntentId is restored
 * in onCreate, saved under "id", and guards handleNotificationIntent so each intent id is acted on
 * once. For requisition notifications it rewrites the "show only mine" flag and the status filter
 * to Open, reloading content if either changed, then switches mode or business through
 * switchContext. switchContext and onResume send the user to a landing screen when the recruiter
 * context does not support this activity.
 */
package com.calrirel.android.ui.activities.toplevel.tab;

import android.content.Intent;
import android.os.Bundle;

import com.calrirel.android.gcm.PushNotificationBuilder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.session.ContextMode;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.controllers.ActivityStackManager;

public abstract class RecruiterTabActivity extends TabActivity {
    private int lastIntentId;

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (titleBar != null) {
            titleBar.setSubtitleActive(true);
        }
    }

    protected boolean handleNotificationIntent(final Intent intent) {
        if (intent == null) {
            return false;
        }

        // Missing "IntentId" reads as -2; equality with the last handled id means nothing is done.
        int id = intent.getIntExtra("IntentId", -2);
        if (lastIntentId == id) {
            return false;
        }
        lastIntentId = id;

        boolean isContextSwitched = false;
        String businessId = PushNotificationBuilder.getBusinessId(intent);
        if (businessId != null) {
            ChangeType change = PushNotificationBuilder.getChangeType(intent);
            // Stays null for any other change type, including a null one, which leaves the
            // requisition filters untouched.
            Boolean showOnlyMine = null;
            if(change != null) {
                switch (change) {
                    case RECRUITER_APPLICANT_LINKED_TO_MY_REQUISITION:
                    case RECRUITER_APPLICANT_APPLIED_TO_MY_REQUISITION:
                        showOnlyMine = true;
                        break;
                    case RECRUITER_APPLICANT_LINKED_TO_ANY_REQUISITION:
                    case RECRUITER_APPLICANT_APPLIED_TO_ANY_REQUISITION:
                        showOnlyMine = false;
                        break;
                }
            }
            if(showOnlyMine != null) {
                boolean isChanged = false;
                boolean currentShowOnlyMyRequisitions = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE);
                // The status is read for the scope the notification targets. Example: "linked to
                // my requisition" with the flag false and status not Open sets the flag true, sets
                // Open for the "mine" scope, and reloads once.
                RequisitionStatus reqStatus = PmPreferences.getRequisitionStatus(showOnlyMine);
                if(currentShowOnlyMyRequisitions != showOnlyMine) {
                    PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE, showOnlyMine);
                    isChanged = true;
                }
                if(reqStatus != RequisitionStatus.Open) {
                    PmPreferences.setRequisitionStatus(RequisitionStatus.Open, showOnlyMine);
                    isChanged = true;
                }
                if(isChanged) {
                    reloadContent();
                }
            }

            // Outside recruiter mode the mode changes before switchContext; inside it a switch
            // happens only when the current business id is null or differs.
            if (!UserContextManager.getInstance().isRecruiterMode()) {
                UserContextManager.getInstance().setContextMode(ContextMode.RecruiterContext);
                switchContext(businessId);
                isContextSwitched = true;

            } else {
                String curBusinessId = UserContextManager.getRecruiterContext().getBusinessId();
                if (curBusinessId == null || ! curBusinessId.equals(businessId)) {
                    switchContext(businessId);
                    isContextSwitched = true;
                }
            }
        }
        // Strips the target and change type while keeping "IntentId" for the duplicate check.
        intent.removeExtra("BusinessId");
        intent.removeExtra("UnitId");
        intent.removeExtra("ChangeType");
        return isContextSwitched;
    }

    @Override
    protected boolean switchContext(String unitId) {
        String curBusinessId = UserContextManager.getRecruiterContext().getBusinessId();
        // A business is loaded only when a current one exists and differs; with no current
        // business id nothing is loaded here.
        if (curBusinessId != null && ! curBusinessId.equals(unitId)) {
            UserContextManager.getRecruiterContext().loadBusiness(unitId);
        }

        // When unsupported, opens the landing screen, finishes and returns true without calling
        // super.
        if (!UserContextManager.getRecruiterContext().isSupportedActivity(this)) {
            Intent landingIntent = UserContextManager.getInstance().buildLandingIntent(this, UserContextManager.LandingReason.ModesSwitch);
            startActivity(landingIntent);
            finish();
            return true;
        } else {
            return super.switchContext(unitId);
        }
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
            int id = intent.getIntExtra("IntentId", -2);
            // Skipped after recreation with an already-handled id, so the stack is not cleared
            // twice.
            if (lastIntentId != id) {
                ActivityStackManager.getInstance().finishOtherActivities(this);
            }

        }
        // Registered with the recruiter context before super.onCreate runs.
        UserContextManager.getRecruiterContext().setActivity(getClass());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        int id = newIntent.getIntExtra("IntentId", -2);
        // Only an unseen id replaces the current intent.
        if (lastIntentId != id) {
            setIntent(newIntent);
        }
    }

    @Override
    protected void onResume() {

        // super.onResume still runs after finish() since the lifecycle requires it.
        if (!UserContextManager.getRecruiterContext().isSupportedActivity(this)) {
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

    protected abstract void reloadContent();
}
