/*
 * Retries push-notification registration with a growing delay. Each run cancels the pending retry
 * alarm and does nothing while no user is logged in. On OK it caches the name returned by the
 * request. On any other result it schedules an alarm whose "Delay" extra holds double the current
 * delay, capped at one hour. handleRetryIntent reads that extra and queues a new task with it, or
 * cancels the alarm if no Firebase token exists.
 */
package com.calrirel.android.login;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.calrirel.android.PmApplication;
import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.model.status.NotificationSettingsRequest;
import com.calrirel.android.datamodel2.common.TimerAlarm;
import com.calrirel.android.logging.PmPreferences;

public class PushRegistrationRetryTask extends TimerRetryTask {
    private final NotificationSettingsRequest registration;
    private final long delayMs;

    public PushRegistrationRetryTask(String token) {
        // The first attempt uses a one-minute delay (60000 ms).
        this(token, 1000 * 60);
    }

    public static void handleRetryIntent(Intent intent) {
        long delay = 1000 * 60;

        if (intent != null) {
            // Without an intent or a "Delay" extra, the one-minute default stays.
            delay = intent.getLongExtra("Delay", delay);
        }

        String token = FirebaseInstanceId.getInstance().getToken();

        if (token != null) {
            PushRegistrationRetryTask retry = new PushRegistrationRetryTask(token, delay);
            ApiRequestQueue.getInstance().submit(retry);
        } else {
            cancelRetry();
        }
    }

    private PushRegistrationRetryTask(String token, long delay) {
        registration = new NotificationSettingsRequest(token);
        delayMs = delay;
    }

    @Override
    public void onAppUpdateRequired() {
        cancelRetry();
    }

    @Override
    public LoginOutcome attemptLogin(RequestState caller) {
        // Any pending retry alarm is cancelled before the request runs.
        cancelRetry();

        if (!PmPreferences.isLoggedIn()) {
            return LoginOutcome.COMPLETE;
        }

        LoginOutcome outcome = registration.run(caller);

        if (handleOutcome(outcome)) {
            return outcome;
        }

        if (registration.getRequestResult() == ResponseStatus.OK) {
            String token = registration.getName();

            if (token != null) {
                PmApplication.getInstance().getDataModel().setCachedValue(token);
            }
        } else {
            // Increase the timer exponentially, and retry.
            long wait = delayMs * 2;

            // Upper limit: 1 hour
            if (wait > 1000 * 60 * 60) {
                // Doubling example: 60000 gives 120000, while 2400000 would give 4800000 and is
                // clipped to 3600000.
                wait = 1000 * 60 * 60;
            }

            TimerAlarm timer = new TimerAlarm(timerType, "NotificationRegistrationRetry");
            timer.putExtra("Delay", wait);
            // The alarm fires after the current delay. The doubled value travels in the "Delay"
            // extra for the next task.
            timer.schedule(delayMs, "Retry Registration");
        }

        return outcome;
    }
}
