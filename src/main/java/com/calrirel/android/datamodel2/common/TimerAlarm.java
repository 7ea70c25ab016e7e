/*
 * Schedules and cancels a one-shot wall-clock alarm that broadcasts the given action to
 * TimerReceiver. The broadcast intent is built lazily on first use and then reused, so extras
 * added with putExtra stay on it for later schedule calls. Each schedule call first cancels any
 * pending alarm for the same intent and then sets a new one millisFromNow ahead.
 */
package com.calrirel.android.datamodel2.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrirel.android.PmApplication;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.Log2;

import java.util.Date;

public class TimerAlarm {
  private final TimerReceiver.TimerAction action;
  private final String label;
  private Intent intent;

  public TimerAlarm(final TimerReceiver.TimerAction action, String label) {
    this.action = action;
    this.label = label;
  }

  private void cancelAlarm(Context context, final Intent intent, final AlarmManager alarmManager) {
    // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none is pending, so
    // cancelling with nothing scheduled does nothing.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    if (pendingIntent != null) {
      alarmManager.cancel(pendingIntent);
      pendingIntent.cancel();
      if (Log2.isLevelEnabled(Log.DEBUG)) {
        Log2.logTrace("ALARM: " + label + " cancelled");
      }
    }
  }

  private TimerAlarm createIntent() {
    PmApplication application = PmApplication.getInstance();
    // Extras are not part of PendingIntent matching, so alarms are told apart by their action
    // string.
    intent = new Intent(action.toString(), null, application, TimerReceiver.class);
    return this;
  }

  public void cancel() {
    if (intent == null) {
      createIntent();
    }
    Context context = PmApplication.getInstance();
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    cancelAlarm(context, intent, alarmManager);
  }

  public TimerAlarm putExtra(String name, long value) {
    if (intent == null) {
      createIntent();
    }
    intent.putExtra(name, value);
    return this;
  }

  public TimerAlarm schedule(long millisFromNow, String reason) {
    if (intent == null) {
      createIntent();
    }
    Context context = PmApplication.getInstance();
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    cancelAlarm(context, intent, alarmManager);
    long until = System.currentTimeMillis() + millisFromNow;
    if (Log2.isLevelEnabled(Log.DEBUG)) {
      Log2.logTrace("ALARM: " + reason + " " + label + " Timer, Next " + action + " in " + DateHelper.formatDurationShort(millisFromNow) + " at " + DateHelper.formatUtc(new Date(until)));
    }

    // RTC uses wall-clock time and does not wake the device. For example, 60000 ms fires one
    // minute after the current time, or later if the device is asleep.
    alarmManager.set(AlarmManager.RTC, until, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    return this;
  }
}
