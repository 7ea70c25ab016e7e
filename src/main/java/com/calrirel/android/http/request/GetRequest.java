/*
 * Base for GET calls. configure sets the method, disables output and fixes the body length at zero
 * before calling HttpRequest.configure, and writeBody writes nothing. Response handling is left to
 * subclasses through createHandler.
 */
package com.calrirel.android.http.request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public abstract class GetRequest extends HttpRequest
{
    public GetRequest( String url )
    {
        super( url );
    }

    @Override
    public void configure( HttpURLConnection conn )
        throws ProtocolException
    {
        conn.setRequestMethod( "GET" );
        conn.setDoOutput( false );
        conn.setRequestProperty( "Content-Length", "0" );
        conn.setFixedLengthStreamingMode( 0 );
        super.configure( conn );
    }

    @Override
    public void writeBody( HttpURLConnection conn )
        throws IOException
    {
    }
}
