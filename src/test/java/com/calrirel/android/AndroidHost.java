package com.calrirel.android;

import java.net.URL;

/**
 * What a device gives every app and the JVM under Robolectric lacks: the platform's own HTTP stack
 * (Android's okhttp, from android-all) behind https URLs, and a default handler for uncaught
 * exceptions, which the app's log backend chains to.
 */
final class AndroidHost {
    private AndroidHost() {
    }

    static synchronized void install() {
        if (System.getProperty("calrirel.host") != null) {
            return;
        }
        System.setProperty("calrirel.host", "installed");
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new com.android.okhttp.HttpsHandler() : null);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("Uncaught exception in " + thread.getName());
            e.printStackTrace();
        });
    }
}
