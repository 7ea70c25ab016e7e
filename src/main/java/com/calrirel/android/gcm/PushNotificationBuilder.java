/*
 * Builds and posts one status-bar notification that opens a given activity when tapped. The
 * constructor creates the target Intent, and the chained with* calls either add extras to it or
 * set fields read later. show() must come last: it wraps the Intent in a PendingIntent keyed by
 * requestCode and posts it under the tag plus the ChangeType ordinal. The static getters read the
 * same extras back from the Intent the opened activity receives.
 */
package com.calrirel.android.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.ui.activities.BaseActivity;

/**
 * This class handles posting system notification to the system Notification Bar.
 */
public final class PushNotificationBuilder {

    /**
     * Extra keys shared by the with* setters and the static getters, so a change must hold on both
     * sides.
     */
    public static final String EXTRA_CHANGE_TYPE = "ChangeType";
    public static final String EXTRA_UNIT_ID = "UnitId";
    public static final String EXTRA_BUSINESS_ID = "BusinessId";
    public static final String EXTRA_INTENT_ID = "IntentId";
    public static final String EXTRA_RES_ID = "ResId";
    public static final String EXTRA_INTENT_SENDER_ID = "intentSenderID";
    public static final String EXTRA_INTENT_SENDER = "intentSender";

    private final ChangeType changeType;
    private final Intent intent;
    private String message;
    private boolean includeMessage;
    /**
     * Stays 0 unless withIntentId runs, so builders without it share one PendingIntent slot per
     * target activity, and FLAG_UPDATE_CURRENT gives that slot the newest extras.
     */
    private int requestCode = 0;
    /**
     * Default tag when withTag is not called; together with the ChangeType ordinal it forms the
     * notify key, so a later post with the same pair replaces the earlier notification.
     */
    private String notificationTag = "PMEmp-ActivityLog";
    private boolean soundEnabled;
    private boolean vibrateEnabled;
    private boolean lightsEnabled;

    /**
     * Taken from the application instance, so the builder never holds an activity context.
     */
    private final Context context = PmApplication.getInstance();

    @SuppressWarnings("SameParameterValue")
    public PushNotificationBuilder(final Class<? extends BaseActivity> activityClass, ChangeType changeType, boolean includeGcmTag) {

        this.changeType = changeType;
        this.intent = new Intent(context, activityClass);

        intent.putExtra(EXTRA_INTENT_SENDER, "PMSystemNotification");
        // When true, and the two-argument constructor always passes true, tapping starts the
        // activity in a new task after clearing any existing one.
        if (includeGcmTag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }

    public PushNotificationBuilder(final Class<? extends BaseActivity> activityClass, ChangeType changeType) {
        this(activityClass, changeType, true);
    }

    public static String getBusinessId(Intent intent) {
        return intent.getStringExtra(EXTRA_BUSINESS_ID);
    }

    public static String getUnitId(Intent intent) {
        return intent.getStringExtra(EXTRA_UNIT_ID);
    }

    /**
     * Returns null unless withChangeType put the extra on the Intent.
     */
    public static ChangeType getChangeType(Intent intent) {
        String changeTypeAsString = intent.getStringExtra(EXTRA_CHANGE_TYPE);
        return (changeTypeAsString != null)
            ? ChangeType.parse(changeTypeAsString)
            : null;
    }

    public PushNotificationBuilder withChangeType() {
        // Stored as toString and read back through ChangeType.parse in getChangeType.
        intent.putExtra(EXTRA_CHANGE_TYPE, changeType.toString());
        return this;
    }

    public PushNotificationBuilder withMessageIncluded() {
        this.includeMessage = true;
        return this;
    }

    public PushNotificationBuilder withIntentId() {
        // Each call takes the next code from preferences and also records it as an int extra.
        this.requestCode = PmPreferences.nextNotificationRequestCode();
        intent.putExtra(EXTRA_INTENT_ID, requestCode);
        return this;
    }

    public PushNotificationBuilder withBusinessId(String businessId) {
        intent.putExtra(EXTRA_BUSINESS_ID, businessId);
        return this;
    }

    public PushNotificationBuilder withUnitId(String unitId) {
        intent.putExtra(EXTRA_UNIT_ID, unitId);
        return this;
    }

    public PushNotificationBuilder withMessage(String message) {
        this.message = message;
        return this;
    }

    public PushNotificationBuilder withResId(String resId) {
        intent.putExtra(EXTRA_RES_ID, resId);
        return this;
    }

    public PushNotificationBuilder withSenderId(String senderId) {
        intent.putExtra(EXTRA_INTENT_SENDER_ID, senderId);
        return this;
    }

    public PushNotificationBuilder withTag(String tag) {
        this.notificationTag = tag;
        return this;
    }

    public void show() {

        // The message becomes an extra only if withMessageIncluded was called and a message was
        // set.
        if (includeMessage && (message != null)) {
            intent.putExtra("Message", message);
        }

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code and target; FLAG_IMMUTABLE keeps the posted intent unchangeable by the
        // receiver.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.Channel.DEFAULT.getId());
        builder.setSmallIcon(R.drawable.ic_stat_notification_std);
        builder.setTicker(message);
        builder.setWhen(+System.currentTimeMillis());
        // it mean title
        builder.setContentTitle(context.getString(R.string.app_name));
        // it mean content text
        builder.setContentText(message);
        // setBigTextStyle and setting  the text which is may be in multi lines
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        builder.setStyle(bigTextStyle);
        builder.setContentIntent(contentIntent);
        builder.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.primary_color));

        // setDefaults is only called when at least one flag is true; otherwise the builder keeps
        // its own defaults.
        if (soundEnabled || vibrateEnabled || lightsEnabled) {
            int defaults = 0;

            if (soundEnabled) {
                defaults |= Notification.DEFAULT_SOUND;
            }

            if (vibrateEnabled) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }

            if (lightsEnabled) {
                defaults |= Notification.DEFAULT_LIGHTS;
            }
            builder.setDefaults(defaults);
        }

        Notification notification = builder.build();
        NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Using the ChangeType ordinal as the id means the tag and ordinal pair decides which
        // notifications replace each other.
        mgr.notify(notificationTag, changeType.ordinal(), notification);
    }
}
