/*
 * Reads and writes developer overrides in a private SharedPreferences file: the server address, a
 * no-verify flag, the log level and the app used to mail logs. Each getter falls back to a default
 * when its key is missing. Each setter removes the key when given the default, so the file holds
 * only values that differ from it. setServerOverride splits one typed URL into three related keys
 * and writes or clears all three on every call.
 */
package com.calrirel.android.debug;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.calrirel.android.PmApplication;
import com.calrirel.android.logging.TextUtils2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DebugPrefs {
    public static boolean isVerificationDisabled() {
        return getPrefs().getBoolean("NoVerify", false);
    }

    public static String getDomainOverride() {
        // When no parsed domain is stored, this falls back to the raw URL, which itself defaults
        // to the built-in host.
        String retval = getPrefs().getString("DomainOverride", null);
        if (retval == null) {
            retval = getUrlOverride();
        }
        return retval;
    }

    public static String getUrlOverride() {
        return getPrefs().getString("UrlOverride", "api.vendor.example");
    }

    public static String getHostOverride() {
        // Set only when the override URL contained an address followed by =. Otherwise this
        // returns null.
        return getPrefs().getString("HostOverride", null);
    }

    public static String getLogEmailApp() {
        return getPrefs().getString("LogEmailApp", null);
    }

    public static int getLogLevel() {
        return getPrefs().getInt("LogLevel", 5);
    }

    private static SharedPreferences getPrefs() {
        return PmApplication.getInstance().openPreferences("PmDebugPrefs", PmApplication.MODE_PRIVATE);
    }

    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs().registerOnSharedPreferenceChangeListener(listener);
    }

    // Optional protocol, optional "ip=" prefix, host, optional port and optional path
    private static final Pattern URL_PATTERN = Pattern.compile("^(https?://)?(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}=)?([^:/]*)(:\\d+)?(/.*)?$");

    @SuppressLint("CommitPrefEdits")
    public static void setServerOverride(String url, boolean no_verify) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        // Null or empty input, or the built-in host in any letter case, clears all three server
        // keys.
        if (url == null || url.isEmpty() || url.equalsIgnoreCase("api.vendor.example")) {
            editor.remove("UrlOverride");
            editor.remove("DomainOverride");
            editor.remove("HostOverride");
        } else {
            Matcher m = URL_PATTERN.matcher(url);
            if (m.matches()) {
                StringBuilder domain = new StringBuilder();
                String protocol = m.group(1);
                String ip = m.group(2);
                String host = m.group(3);
                String port = m.group(4);
                String rest = m.group(5);

                if (protocol != null) {
                    domain.append(protocol);
                }
                if (ip != null) {
                    // Connect to the given address while keeping the host name separately
                    domain.append(ip.substring(0, ip.length() - 1));
                    editor.putString("HostOverride", host + (port != null ? port : ""));
                } else {
                    domain.append(host);
                    editor.remove("HostOverride");
                }
                if (port != null) {
                    domain.append(port);
                }
                if (rest != null) {
                    domain.append(rest);
                }
                editor.putString("DomainOverride", domain.toString());
            } else {
                editor.remove("DomainOverride");
                editor.remove("HostOverride");
            }
            // The raw text is kept even when parsing failed, so getUrlOverride returns exactly
            // what was typed.
            editor.putString("UrlOverride", url);
        }
        if (no_verify) {
            // Only true is stored. False removes the key, so isVerificationDisabled falls back to
            // its false default.
            editor.putBoolean("NoVerify", no_verify);
        } else {
            editor.remove("NoVerify");
        }
        // commit writes synchronously, and its success flag is not checked.
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public static void setLogEmailApp(String dest) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        if (TextUtils2.isNullOrEmpty(dest)) {
            editor.remove("LogEmailApp");
        } else {
            editor.putString("LogEmailApp", dest);
        }
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public static void setLogLevel(int level) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        // 5 is the getLogLevel default, so it is stored as an absent key.
        if (level == 5) {
            editor.remove("LogLevel");
        } else {
            editor.putInt("LogLevel", level);
        }
        editor.commit();
    }

    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs().unregisterOnSharedPreferenceChangeListener(listener);
    }
}
