/*
 * Application singleton that wires app-wide services at process start and exposes them through
 * static helpers. onCreate stores the instance, starts logging, initializes the cookie manager,
 * data model and request queue, and deletes stored employee documents; every static helper that
 * dereferences instance needs onCreate to have run first. onSignIn and onSignOut are paired:
 * sign-in starts the background queues, avatar cache and locale receiver, and sign-out stops or
 * suspends them and clears session data, extras, notifications and the stored FCM token. Cookie
 * handling goes through one shared LogLifecycle, reached through saveFedAuthCookies (onStart) and
 * through clearCookies or updateSession (onStop).
 */
package com.calrirel.android;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.localytics.android.Localytics;
import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.actionitems.ActionItemRepository;
import com.calrirel.android.avatar.AvatarCache;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.debug.LogFilePruner;
import com.calrirel.android.gcm.FcmTokenRegistrar;
import com.calrirel.android.gcm.NotificationChannels;
import com.calrirel.android.logging.ConfigurationChangeReceiver;
import com.calrirel.android.logging.EmployeeDocumentStorage;
import com.calrirel.android.logging.FedAuthCookieManager;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.LogLifecycle;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.notifications.SyncRepository;
import com.calrirel.android.appstate.DatabaseSchema;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.controllers.ActivityStackManager;

import java.util.HashMap;

/**
 * A singleton providing session data and centralized access to system functions.
 */
public final class PmApplication extends Application {
    /**
     * Null until onCreate assigns it; the static helpers use it without a null check.
     */
    private static PmApplication instance;
    /**
     * Static, so it exists before the application does; onCreate passes it the application through
     * initialize.
     */
    private static final LogLifecycle cookieManager = new FedAuthCookieManager();

    private final HashMap<String,Object> extras = new HashMap<String,Object>();

    private final ConfigurationChangeReceiver configChangeReceiver = new ConfigurationChangeReceiver();
    private final SyncRepository dataModel = new SyncRepository();
    private final ApiRequestQueue requestQueue = ApiRequestQueue.getInstance();

    /**
     * Clears the stored data (flag false), then clears preferences along with the fed auth cookies
     * and user context.
     */
    public static void clearUserData() {
        // Unlike updateSession with clearUserContext true, this path never calls
        // cookieManager.onStop itself.
        instance.dataModel.clearStoredData(false);
        PmPreferences.clearPreferences(true, true);
    }
    public static void clearCookies() {
        cookieManager.onStop();
    }
    /**
     * The cookie store is cleared only when the user context is cleared.
     */
    public static void updateSession(boolean removeFedAuthCookies, boolean clearUserContext ) {
        PmPreferences.clearPreferences(removeFedAuthCookies, clearUserContext);
        if ( clearUserContext ) {
            cookieManager.onStop();
        }
    }
    public static PmApplication getInstance() {
        return instance;
    }

    private static String versionCode;

    public static synchronized String getAppVersionCode() {
        // Computed once under the class lock; the empty string is cached before the lookup, so
        // after a NameNotFoundException every later call returns the empty string without
        // retrying.
        if ( versionCode == null ) {
            versionCode = "";

            try {
                Context context = instance.getApplicationContext();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = String.valueOf(packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    public static String getAppName() {
        // Not cached, so the package manager is queried on every call; the result is an empty
        // string when the package lookup fails.
        String appName = "";

        try {
            Context context = instance.getApplicationContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static synchronized String getVersionName() {
        return "3.6.6";
    }

    public static EmployeeProfile getSessionData() {
        return MeRepository.getInstance().getCurrent();
    }

// The following functions are the entry points triggered by sign-in and sign-out.

    public static void onSignIn() {
        if (Log2.isLevelEnabled(Log.DEBUG)) {Log2.logTrace("onSignIn");}
        BackgroundQueue.backgroundQueue.start();
        BackgroundQueue.secondaryQueue.start();
        FcmTokenRegistrar.requestToken();
        AvatarCache.getInstance().resume();
        LogFilePruner.cancelTimer();
        instance.requestQueue.registerDevice(null);
        DatabaseSchema.initDataTables();

        // Paired with unregisterReceiver in onSignOut, which tolerates the receiver not being
        // registered.
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        instance.registerReceiver(instance.configChangeReceiver, filter);
        ActionItemRepository.getInstance().startServerRefresh(LoadReason.SYSTEM, false, true);
    }
    public static void onSignOut(){
        if (Log2.isLevelEnabled(Log.DEBUG)) {Log2.logTrace("onSignOut");}
        // If the receiver is not registered, unregisterReceiver throws IllegalArgumentException;
        // it is only logged, so the rest of sign-out still runs.
        try {
            instance.unregisterReceiver(instance.configChangeReceiver);
        } catch (IllegalArgumentException e) {
            Log2.logVerbose("ConfigurationChangeReceiver not registered");
        }
        BackgroundQueue.backgroundQueue.stop();
        BackgroundQueue.secondaryQueue.stop();
        LogFilePruner.scheduleTimer();
        AvatarCache.getInstance().suspend();
        UserContextManager.getInstance().clearSession();
        instance.dataModel.clearStoredData(true);
        // Keeps fed auth cookies but clears the user context, which also clears the cookie store.
        updateSession(false, true);
        getInstance().clearExtras();
        // Cancels every notification this app has posted, including those raised during the
        // signed-out session.
        NotificationManager nm = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // Stores null for the FCM token preference so no token from this session is kept after
        // sign-out.
        PmPreferences.setStringPref(PmPreferences.PrefKey.PREF_FCM_TOKEN, null);
    }

    public static void saveFedAuthCookies() { cookieManager.onStart(); }
    public void clearExtras(){ extras.clear(); }

    public SyncRepository getDataModel(){ return dataModel; }
    public ActivityStackManager getController() { return dataModel.getController(); }
    public ApiRequestQueue getRequestQueue()  { return requestQueue; }

    public SharedPreferences openPreferences(String name, int mode) {
        return getSharedPreferences(name,mode);
    }

// Key-value extras for passing data between components.

    public Object getExtra(String key){ return extras.get(key); }

// The various callback handlers.

    @Override
    public void onCreate() {
        super.onCreate();

        Localytics.autoIntegrate(this);
        // Assigned early so the later steps here and the static helpers can reach the application
        // through getInstance.
        instance = this;
        Log2.startLogging();
        cookieManager.initialize(this);
        dataModel.initialize();
        requestQueue.startListening(this);
        EmployeeDocumentStorage.deleteDocuments();
        // Makes sure the user context manager is created
        UserContextManager.getInstance();
        new NotificationChannels(this).create(NotificationChannels.Channel.DEFAULT);
    }
    @Override
    public void onTerminate() {
        // Undoes onCreate's listening, data model setup and logging; Android calls onTerminate
        // only in emulated environments, so on devices these steps do not run.
        requestQueue.stopListening(this);
        dataModel.release();
        Log2.stopLogging();
        super.onTerminate();
    }

    /**
     * A null value removes the key, so the map never holds null and getExtra returns null for both
     * absent and removed keys.
     */
    public void putExtra(String key, Object value) {
        if ( value != null ) {
            extras.put(key,value);
        } else {
            extras.remove(key);
        }
    }
}
