/*
 * Opens an HTTPS connection and presets the headers and settings shared by every request, before
 * the request's own configure step adds its method and body settings. Timeouts come from the
 * request. The language header falls back to "en" when the default locale has no language. A Host
 * header is added only when the debug preferences supply one, and a device id header only when
 * device info supplies a name. If any step throws, the connection is disconnected and the
 * exception rethrown, so a caller gets either a fully prepared connection or an exception.
 */
package com.calrirel.android.http;

import com.calrirel.android.PmApplication;
import com.calrirel.android.http.request.HttpRequest;
import com.calrirel.android.debug.DebugPrefs;
import com.calrirel.android.logging.DeviceInfo;
import com.calrirel.android.logging.TextUtils2;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpConnectionFactory
{
    public static HttpsURLConnection openConnection( URL url, HttpRequest request )
        throws IOException
    {
        // The URL must use https, because the opened connection is cast to HttpsURLConnection
        // before the try block begins.
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        try
        {
            conn.setRequestProperty( "http.keepAlive", "false" );
            conn.setUseCaches( false );

            // Both timeouts are read from the request, so a subclass can override the 45000 ms
            // connect and 30000 ms read defaults.
            conn.setConnectTimeout( request.getConnectTimeout() );
            conn.setReadTimeout( request.getReadTimeout() );

            conn.setRequestProperty( "X-PMW-Protocol-Version", HttpRequest.PROTOCOL_VERSION );

            conn.setRequestProperty(
                "X-PMW-Application-Version",
                PmApplication.getVersionName() + "; platform=Android" );

            String lang = Locale.getDefault().getLanguage();
            if ( TextUtils2.isNullOrEmpty( lang ) )
            {
                lang = "en";
            }
            conn.setRequestProperty( HEADER_ACCEPT_LANGUAGE, lang );

            // Asking for identity encoding means the response body is requested uncompressed.
            conn.setRequestProperty( HEADER_ACCEPT_ENCODING, "identity" );
            conn.setRequestProperty( "X-PMW-Request-Source-Type", "2" );

            // override the Host header when one is configured
            String hostOverride = DebugPrefs.getHostOverride();
            if ( hostOverride != null )
            {
                conn.setRequestProperty( "Host", hostOverride );
            }

            final String deviceName = DeviceInfo.getDeviceName();
            // With a device name, the name goes into the device id header and onto the User-Agent
            // as "PM-Android-" plus the name. Without one, only a bare "PM-Android" User-Agent is
            // sent.
            if ( deviceName != null )
            {
                conn.setRequestProperty( PM_DEVICE_ID_HEADER, deviceName );
                conn.setRequestProperty( "User-Agent", "PM-Android-" + deviceName );
            }
            else
            {
                conn.setRequestProperty( "User-Agent", "PM-Android" );
            }

            conn.setSSLSocketFactory( (SSLSocketFactory) SSLSocketFactory.getDefault() );

            return conn;
        }
        catch ( Throwable e )
        {
            // Runtime errors also release the connection here. Precise rethrow lets this Throwable
            // be rethrown while the method still declares only IOException.
            conn.disconnect();
            throw e;
        }

    }

    private static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";

    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    public static final String PM_DEVICE_ID_HEADER = "X-PMW-Device-Id";
}
