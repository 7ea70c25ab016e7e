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
        // Declares an empty body. No streaming mode: with output off, a fixed-length mode makes the
        // JDK connection open an output stream and fail.
        conn.setRequestMethod( "GET" );
        conn.setDoOutput( false );
        conn.setRequestProperty( "Content-Length", "0" );
        super.configure( conn );
    }

    @Override
    public void writeBody( HttpURLConnection conn )
        throws IOException
    {
    }
}
