/*
 * Base for registration tasks that share one retry alarm. cancelRetry cancels the alarm with this
 * action type and the name "NotificationRegistrationRetry", the same pair that
 * PushRegistrationRetryTask uses to schedule it.
 */
package com.calrirel.android.login;

import com.calrirel.android.datamodel2.common.TimerAlarm;
import com.calrirel.android.datamodel2.common.TimerReceiver;

public abstract class TimerRetryTask extends BaseLoginFlow {
    protected static final TimerReceiver.TimerAction timerType = TimerReceiver.TimerAction.NotificationRegistration;

    protected static void cancelRetry() {
        TimerAlarm alarm = new TimerAlarm(timerType, "NotificationRegistrationRetry");
        alarm.cancel();
    }
}
