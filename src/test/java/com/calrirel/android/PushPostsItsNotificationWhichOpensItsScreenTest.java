/*
 * Signs in as the employee and hands a push payload straight to a freshly created FCMPushListener
 * service. The notification it posts is looked up by tag and by the id from
 * ChangeType.NEW_SCHEDULE's ordinal. It must carry the payload's Message as its text, and its
 * content intent must open the schedules screen.
 */
package com.calrirel.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.gcm.FCMPushListener;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.ui.activities.toplevel.nontab.EmployeeSchedulesActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PushPostsItsNotificationWhichOpensItsScreenTest extends CoreJobs {
    @Test
    public void pushPostsItsNotificationWhichOpensItsScreen() throws Exception {
        signIn("employee@example.com", "employee1");
        Bundle data = new Bundle();
        data.putString("Token", "push-token");
        data.putString("ChangeType", "100");
        data.putString("Message", "Your new schedule is out");
        // buildService(...).create() runs the service's onCreate before the message is delivered,
        // as the system would.
        Robolectric.buildService(FCMPushListener.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Lets work the listener posted to the main looper run before the notification manager is
        // read.
        idle();

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification("PMEmp-SchedulesAndShifts", ChangeType.NEW_SCHEDULE.ordinal());
        assertNotNull(notification);
        assertEquals("Your new schedule is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The PendingIntent's saved intent is what a tap on the notification sends, so opening it
        // shows where the tap leads.
        Activity screen = open(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(EmployeeSchedulesActivity.class, screen.getClass());
    }
}
