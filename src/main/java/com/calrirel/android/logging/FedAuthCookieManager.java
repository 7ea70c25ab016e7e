package com.calrirel.android.logging;

import android.content.Context;

import com.calrirel.android.api.ApiUrls;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages the FedAuth cookies used when communicating with the server.
 */
public class FedAuthCookieManager implements LogLifecycle {

    // CookieManager is where the FedAuth cookies get temporarily stored
    private CookieManager cookieManager = null;

    /**
     * Utility helper to build a Set-Cookie header value for a cookie.
     *
     * @param name cookie name, like FedAuth
     * @param value cookie value
     * @return string to be used when setting a cookie
     */
    private static String buildCookieString(String name, String value) {
        // path=/ applies the cookie to every path on the host. No Domain attribute is given, so
        // the cookie store ties it to the host of the URI it is put under.
        return name + "=" + value + "; path=/; secure; HttpOnly";
    }

    /**
     * Stores the saved FedAuth cookies in the cookie manager for the server's base URL.
     */
    private void storeCookies() {
        // This must run after cookieManager is created, because it is dereferenced below without a
        // null check.
        String fedAuth = PmPreferences.getFedAuthCookie();
        String fedAuth1 = PmPreferences.getFedAuth1Cookie();

        // If we don't have both cookies, we don't have valid credentials, so we can't action anything
        if (TextUtils2.isNullOrEmpty(fedAuth) || TextUtils2.isNullOrEmpty(fedAuth1)) {
            return;
        }

        try {
            // Base URL to associate the cookies to
            URI baseUri = new URI(ApiUrls.buildUrl("/"));

            // Map of headers so we can communicate the cookies
            Map<String,List<String>> headers = new HashMap<>();

            // List of cookies to add in the header
            List<String> list = new ArrayList<>();
            list.add(buildCookieString("FedAuth", fedAuth));
            list.add(buildCookieString("FedAuth1", fedAuth1));

            // Add the cookie headers
            headers.put("Set-Cookie", list);

            // Add the cookies into the cookie manager
            cookieManager.put(baseUri, headers);
        } catch (URISyntaxException | IOException e) {
            if (Log2.isErrorEnabled()) {
                Log2.logErrorWithCause("Unexpected Exception: ", e);
            }
        }
    }

    /**
     * Create the {@link CookieManager} that will manage our cookies and install
     * it as the default cookie handler.
     */
    @Override
    public void initialize(Context context) {
        // The manager is created and seeded before it is installed, so the default handler already
        // holds the saved cookies when it is first used.
        cookieManager = new CookieManager();

        // Ensure we have the cookies stored in the CookieManager
        storeCookies();

        // Install our CookieManager as the default handler
        CookieHandler.setDefault(cookieManager);
    }

    /**
     * Saves the current FedAuth cookies to the preferences once both are found.
     */
    @Override
    public void onStart() {
        // Requires initialize to have run first. The two cookies may appear in either order.
        // Preferences are written only once both are found, so a lone cookie is never saved.
        try {
            // Find the FedAuth cookies
            String fedAuth = null, fedAuth1 = null;

            // Base URL where the cookies should be assigned
            URI baseUri = new URI(ApiUrls.buildUrl("/"));

            // Search for the cookies
            List<HttpCookie> cookieList = cookieManager.getCookieStore().get(baseUri);
            for (HttpCookie cookie : cookieList) {
                if (cookie.getName().equalsIgnoreCase("FedAuth")) {
                    fedAuth = cookie.getValue();
                    if (fedAuth1 != null) {
                        PmPreferences.setFedAuthCookies(fedAuth, fedAuth1);
                        break;
                    }
                } else if (cookie.getName().equalsIgnoreCase("FedAuth1")) {
                    fedAuth1 = cookie.getValue();
                    if (fedAuth != null) {
                        PmPreferences.setFedAuthCookies(fedAuth, fedAuth1);
                        break;
                    }
                }
            }
        } catch (URISyntaxException e) {
            if (Log2.isErrorEnabled()) {
                Log2.logErrorWithCause("Unexpected exception: ", e);
            }
        }
    }

    /**
     * Clear all cookies, so nothing from this session is reused.
     */
    @Override
    public void onStop() {
        // The null check lets onStop run even if initialize never did. removeAll drops every
        // cookie in the store, not just the FedAuth pair. The copies saved in preferences are not
        // touched.
        if (cookieManager != null) {
            cookieManager.getCookieStore().removeAll();
        }
    }
}
