/*
 * PUT with a JSON body that starts empty or from a given JSONObject. configure sets the method
 * before JsonBodyRequest sets the body headers and length.
 */
package com.calrirel.android.http.request;

import java.net.HttpURLConnection;
import java.net.ProtocolException;

import org.json.JSONObject;

public abstract class PutRequest extends JsonBodyRequest
{
    protected PutRequest( String url )
    {
        super( url );
    }

    protected PutRequest( String url, JSONObject params )
    {
        super( url, params );
    }

    @Override
    public void configure( HttpURLConnection conn )
        throws ProtocolException
    {
        conn.setRequestMethod( "PUT" );
        super.configure( conn );
    }
}
