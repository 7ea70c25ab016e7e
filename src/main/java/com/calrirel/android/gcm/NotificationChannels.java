package com.calrirel.android.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.calrirel.android.R;

/**
 * Creates the notification channels push notifications are posted on (Android 8 and later).
 */
public class NotificationChannels {

    public enum Channel {
        DEFAULT("default");

        private final String id;

        Channel(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private final Context context;

    public NotificationChannels(Context context) {
        this.context = context;
    }

    /**
     * Creating a channel that already exists only updates its name.
     */
    public void create(Channel channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(channel.getId(),
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
