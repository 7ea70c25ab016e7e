/*
 * POST with a JSON body. configure sets the method, then JsonBodyRequest.configure encodes the
 * body and sets its headers and length.
 */
package com.calrirel.android.http.request;

import java.net.HttpURLConnection;
import java.net.ProtocolException;

public abstract class PostRequest extends JsonBodyRequest
{
    public PostRequest( String url )
    {
        super( url );
    }

    @Override
    public void configure( HttpURLConnection conn )
        throws ProtocolException
    {
        conn.setRequestMethod( "POST" );
        super.configure( conn );
    }
}
