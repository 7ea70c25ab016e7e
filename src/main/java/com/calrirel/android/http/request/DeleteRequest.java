/*
 * Base for DELETE calls that send no body and pass the response to an EmptyResponseHandler.
 * configure sets the method and a zero-length fixed streaming mode before calling
 * HttpRequest.configure, and writeBody writes nothing.
 */
package com.calrirel.android.http.request;

import com.calrirel.android.http.response.EmptyResponseHandler;
import com.calrirel.android.http.response.ErrorListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public abstract class DeleteRequest extends HttpRequest
{
    public DeleteRequest( String url )
    {
        super( url );
    }

    @Override
    public ErrorListener createHandler()
    {
        return new EmptyResponseHandler( this );
    }

    @Override
    public void configure( HttpURLConnection conn )
        throws ProtocolException
    {
        conn.setRequestMethod( "DELETE" );
        conn.setDoOutput( false );
        conn.setRequestProperty( "Content-Length", "0" );
        // Fixed-length mode with 0 matches the declared Content-Length, so no body bytes are
        // expected.
        conn.setFixedLengthStreamingMode( 0 );
        super.configure( conn );
    }

    @Override
    public void writeBody( HttpURLConnection conn )
        throws IOException
    {
    }
}
