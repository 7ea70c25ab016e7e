package com.calrirel.android.logging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrirel.android.business.MeRepository;
import com.calrirel.android.gcm.FcmTokenRegistrar;
import com.calrirel.android.gcm.NotificationChannels;

/**
 * Registered by PmApplication for ACTION_LOCALE_CHANGED while signed in. Requests carry the
 * device language (Accept-Language), so the server's texts follow a locale change only after the
 * push registration and the user's data are sent and loaded again.
 */
public class ConfigurationChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            return;
        }
        if (Log2.isDebugEnabled()) {
            Log2.logTrace("ConfigurationChangeReceiver - locale changed");
        }
        new NotificationChannels(context).create(NotificationChannels.Channel.DEFAULT);
        FcmTokenRegistrar.reRegister();
        MeRepository.getInstance().requestForegroundLoad();
    }
}
