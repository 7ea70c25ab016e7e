/*
 * Sends one HTTPS request and records its outcome in the fields inherited from RequestState. run
 * either copies a given state or calls executeWithRetry. executeWithRetry gets a connection from
 * HttpConnectionFactory and lets the subclass set method and headers in configure. It then
 * connects, writes the body, reads the status and passes the connection to the handler from
 * createHandler, whose status becomes result. An EOFException triggers a recursive retry; other IO
 * errors mark status 500 and go to the handler. run finally maps the cancelled, wifi-login, update
 * and connectivity results to a LoginOutcome.
 */
package com.calrirel.android.http.request;

import android.annotation.SuppressLint;
import android.util.Log;

import com.calrirel.android.http.HttpConnectionFactory;
import com.calrirel.android.http.response.BaseResponseHandler;
import com.calrirel.android.http.response.ErrorListener;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpRequest extends RequestState
{

    /**
     * Serves as the retry limit and as the top retry count that gets a Connection: close header.
     * It is read once from the http.maxConnections system property.
     */
    private static final int maxConnections;

    static
    {
        int m = 5;
        final String strMaxConnections = System.getProperty( "http.maxConnections", Integer.toString( m ) );
        if ( strMaxConnections != null )
        {
            try
            {
                // A non-numeric property keeps the default, so "8" gives 8 but "abc" gives 5.
                m = Integer.parseInt( strMaxConnections );
            }
            catch ( NumberFormatException e )
            {
                // fall back on 5
            }
        }
        maxConnections = m;
    }

    public static final String PROTOCOL_VERSION = "1.8";

    /**
     * The whole string must be two digit groups joined by a dot, so "1.8" matches with groups "1"
     * and "8", while "1.8.2" or "v1.8" do not.
     */
    private static final Pattern versionPattern = Pattern.compile( "(\\d+)\\.(\\d+)" );

    /**
     * The names are upper-cased with the default locale, which is the case the lint suppression
     * covers.
     */
    @SuppressLint("DefaultLocale")
    public static final String[] responseHeaders = {
        "LOCATION",
        "X-PMW-Application-Status-Code".toUpperCase(),
        "X-PMW-Protocol-Version".toUpperCase(),
        "CONTENT-ENCODING",
        "CONTENT-LENGTH",
        "X-PMW-Application-Server-Id".toUpperCase()
    };

    private final String url;
    /**
     * Holds the version reported by the server through setProtocolVersion. compareProtocolVersion
     * checks it against PROTOCOL_VERSION.
     */
    private String protocolVersion;

    public HttpRequest( String url )
    {
        this.url = url;
    }

    public abstract ErrorListener createHandler();

    /**
     * Subclasses set the method, body length and headers here and call super last. This runs after
     * the factory's common headers and before connect, while request properties can still change.
     */
    public void configure( HttpURLConnection conn )
        throws ProtocolException
    {
    }

    /**
     * Supplies extra detail for logs. A null return is skipped by logRequest and describeExchange.
     */
    protected String describeResponse( HttpURLConnection conn )
    {
        return "";
    }

    /**
     * Runs after the request has been logged, so changes made here do not appear in the log.
     */
    protected void beforeConnect( HttpsURLConnection conn )
    {
    }

    /**
     * Reads and throws away the rest of the body. It uses the input stream below 300 and the error
     * stream otherwise, since getInputStream throws for error codes. IO errors are swallowed so
     * that closing cannot fail.
     */
    private static void drainResponse( HttpURLConnection conn )
    {
        try
        {
            InputStream is;
            if ( conn.getResponseCode() < 300 )
            {
                is = conn.getInputStream();
            }
            else
            {
                is = conn.getErrorStream();
            }
            if ( is != null )
            {
                byte[] buffer = new byte[2048];
                while ( -1 != is.read( buffer ) )
                {
                    // discard the data
                }
            }
        }
        catch ( IOException ioe )
        {
            // ignore
        }
    }

    /**
     * Accepts null so the finally block in executeWithRetry can call it even when opening the
     * connection failed.
     */
    private static void closeConnection( HttpURLConnection conn )
    {
        if ( conn != null )
        {
            drainResponse( conn );
            conn.disconnect();
        }
    }

    public abstract void writeBody( HttpURLConnection conn )
        throws IOException;

    private boolean isCancelled()
    {
        return this.cancelled;
    }

    private void logRequest( HttpURLConnection conn )
    {
        Log2.logLong( describeRequestHeaders( conn ) );
        String detail = describeResponse( conn );
        if ( detail != null )
        {
            Log2.logLong( detail );
        }
    }

    /**
     * Writes one "Key: value" line per header value, separated by CRLF, skips a null key and ends
     * with "------". getRequestProperties throws IllegalStateException once connected, so this
     * must run before connect.
     */
    private static String describeRequestHeaders( HttpURLConnection conn )
    {
        StringBuilder builder = new StringBuilder();

        Map<String, List<String>> headers = conn.getRequestProperties();

        for ( Map.Entry<String, List<String>> header : headers.entrySet() )
        {
            String key = header.getKey();
            if ( key != null )
            {
                for ( String value : header.getValue() )
                {
                    builder.append( key ).append( ": " ).append( value ).append( "\r\n" );
                }
            }
        }

        builder.append( "------" );

        return builder.toString();
    }

    /**
     * retries counts earlier failed attempts and is 0 on the first call.
     */
    private void executeWithRetry( int retries )
    {
        HttpsURLConnection connection = null;
        try
        {
            URL requestUrl = new URL( this.url );
            connection = HttpConnectionFactory.openConnection( requestUrl, this );
            if ( retries > 0 && retries <= maxConnections )
            {
                // From the first retry on, the request asks for the socket not to be kept alive
                // after the response.
                connection.setRequestProperty( "Connection", "close" );
            }
            configure( connection );

            if ( Log2.isDebugEnabled() )
            {
                if ( retries > 0 )
                {
                    Log2.logTrace( "retrying after failure: " + retries );
                }
                Log2.logTrace( "execute: " + describeRequest( connection ) );
                if ( Log2.isLevelEnabled( Log.VERBOSE ) )
                {
                    logRequest( connection );
                }
            }

            beforeConnect( connection );

            // Only a PENDING request is sent. Any other phase throws an IllegalStateException,
            // which the IOException handler does not catch, so it leaves after the finally block
            // closes the connection.
            switch ( this.state )
            {
                case PENDING:
                {
                    // Setting EXECUTING before connecting matters because updateState only changes
                    // the phase from EXECUTING.
                    this.state = ExecutionPhase.EXECUTING;

                    connection.connect();

                    writeBody( connection );

                    // cause the server's response to be actually received
                    connection.getResponseCode();

                    if( !requestUrl.getHost().equals( connection.getURL().getHost() ) )
                    {
                        // redirected to another host, e.g. a wi-fi login page
                        this.httpStatus = 407;
                        // Records 407 and HTTP_ERROR. updateState(407) returns the phase to
                        // PENDING so the request can run again, and run reports
                        // WIFI_LOGIN_REQUIRED.
                        this.wifiLoginRequired = true;
                        this.result = ResponseStatus.HTTP_ERROR;
                        updateState( this.httpStatus );
                        drainResponse( connection );

                        break;
                    }

                    // A fresh handler reads the response, and its returned status becomes result.
                    this.result = createHandler().onResponse( connection );
                    break;
                }
                default:
                    throw new IllegalStateException( "Unexpected state during execute: " + this.state );
            }
        }
        catch ( IOException ioe )
        {
            // Only an EOFException is retried. With maxConnections 5, retries runs from 0 up to 5,
            // giving at most six attempts before the error is handled below.
            if ( retries < maxConnections && ioe instanceof EOFException )
            {
                // on the first attempt the failed connection is only released after the retry
                if ( connection != null && retries > 0 )
                {
                    // A retried connection is closed here and nulled so the finally block does not
                    // close it a second time.
                    closeConnection( connection );
                    connection = null;
                }
                // The failed attempt left the phase at EXECUTING, and the switch would throw on
                // the retry without this reset.
                this.state = ExecutionPhase.PENDING;
                executeWithRetry( retries + 1 );
                return;
            }
            // 500 completes an executing request, and the IO error is turned into a result by a
            // new handler.
            this.updateState( 500 );
            this.result = BaseResponseHandler.dispatchIoError( this.createHandler(), ioe );
        }
        finally
        {
            closeConnection( connection );
        }
    }

    /**
     * An empty or non-numeric value becomes 0, so "12" gives 12 while "" or "x" give 0, the latter
     * with a verbose log. A null value throws NullPointerException.
     */
    public void setAppStatusCode( String value )
    {
        if ( value.isEmpty() )
        {
            this.appStatusCode = 0;
        }
        else
        {
            try
            {
                this.appStatusCode = Integer.parseInt( value );
            }
            catch ( NumberFormatException e )
            {
                Log2.logVerbose( "Invalid PMW-Application-Status-Code: \"" + value + "\"" );
                this.appStatusCode = 0;
            }
        }
    }

    public void setHttpStatus( int status )
    {
        this.httpStatus = status;
    }

    public void setCancelled( boolean value )
    {
        this.cancelled = value;
    }

    public void setResult( ResponseStatus status )
    {
        this.result = status;
    }

    public void setProtocolVersion( String version )
    {
        this.protocolVersion = version;
    }

    public String describeRequest( HttpURLConnection connection )
    {
        return connection.getRequestMethod() + " " + this.url;
    }

    /**
     * Returns 1 when the server version is newer, 0 when equal, and -1 when older, missing or
     * malformed. Major is compared first, then minor, numerically. For example, server "1.10"
     * against client "1.8" gives 1 because 10 > 8.
     */
    public int compareProtocolVersion()
    {
        if ( TextUtils2.isNullOrEmpty( this.protocolVersion ) )
        {
            return -1;
        }

        Matcher matcher = versionPattern.matcher( this.protocolVersion );
        if ( !matcher.matches() )
        {
            return -1;
        }

        // A digit group too large for int makes parseInt throw NumberFormatException.
        int major = Integer.parseInt( matcher.group( 1 ) );
        int minor = Integer.parseInt( matcher.group( 2 ) );

        // The same matcher is reused for the client's own version constant.
        matcher.reset( PROTOCOL_VERSION );
        if ( !matcher.matches() )
        {
            throw new IllegalArgumentException( "Invalid protocol version: " + PROTOCOL_VERSION );
        }

        int clientMajor = Integer.parseInt( matcher.group( 1 ) );
        int clientMinor = Integer.parseInt( matcher.group( 2 ) );

        if ( major > clientMajor )
        {
            return 1;
        }

        if ( major < clientMajor )
        {
            return -1;
        }

        if ( minor > clientMinor )
        {
            return 1;
        }

        if ( minor < clientMinor )
        {
            return -1;
        }

        return 0;
    }

    /**
     * A non-null state is copied instead of sending anything, so a stored result goes through the
     * same outcome mapping. The flags are checked in order: cancelled, wifi login, update, then no
     * connectivity. Cancelled is cleared first, so only copyFrom or a setCancelled call during
     * execution can set it.
     */
    public LoginFlow.LoginOutcome run( final RequestState state )
    {
        this.setCancelled( false );
        this.wifiLoginRequired = false;

        if ( state != null )
        {
            this.copyFrom( state );
        }
        else
        {
            this.executeWithRetry( 0 );
        }
        if ( this.isCancelled() )
        {
            return LoginFlow.LoginOutcome.AUTO_LOGIN;
        }
        else if ( this.wifiLoginRequired )
        {
            return LoginFlow.LoginOutcome.WIFI_LOGIN_REQUIRED;
        }
        else if ( this.updateRequired )
        {
            return LoginFlow.LoginOutcome.APP_UPDATE_REQUIRED;
        }
        else if ( this.result == ResponseStatus.NO_CONNECTIVITY )
        {
            return LoginFlow.LoginOutcome.NO_CONNECTIVITY;
        }

        return LoginFlow.LoginOutcome.COMPLETE;
    }

    public int getAppStatusCode()
    {
        return this.appStatusCode;
    }

    public int getHttpStatus()
    {
        return this.httpStatus;
    }

    public String getRequestName()
    {
        return this.getClass().getSimpleName();
    }

    public ResponseStatus getRequestResult()
    {
        return this.result;
    }

    public String getProtocolVersion()
    {
        return this.protocolVersion;
    }

    /**
     * Snapshots the result, HTTP status and app status code.
     */
    public RefreshResult buildResult()
    {
        return new RefreshResult( this.result, this.httpStatus, this.appStatusCode );
    }

    public boolean isCompleted()
    {
        return this.state == ExecutionPhase.COMPLETED;
    }

    /**
     * Returns the same header and detail text that logRequest writes, joined with CRLF.
     */
    public String describeExchange( HttpURLConnection connection )
    {
        final StringBuilder builder = new StringBuilder( describeRequestHeaders( connection ) );
        final String detail = describeResponse( connection );
        if ( detail != null )
        {
            builder.append( "\r\n" ).append( detail );
        }
        return builder.toString();
    }

    /**
     * Outside EXECUTING the call does nothing. When executing, 401 or 407 return the request to
     * PENDING so it can be sent again, and any other status, such as 200 or 500, completes it.
     */
    public void updateState( int status )
    {
        if ( this.state == ExecutionPhase.EXECUTING )
        {
            switch ( status )
            {
                case 401:
                case 407:
                    this.state = ExecutionPhase.PENDING;
                    break;

                default:
                    this.state = ExecutionPhase.COMPLETED;
                    break;
            }
        }
    }

    public int getConnectTimeout()
    {
        return 45000; // milliseconds
    }

    public int getReadTimeout()
    {
        return 30000; // milliseconds
    }

}
