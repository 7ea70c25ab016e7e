/*
 * Base for requests that send a JSONObject as a UTF-8 body. Callers fill the body with putField.
 * configure encodes it once into bodyBytes and declares that exact length with fixed-length
 * streaming, and writeBody writes those same bytes. configure must therefore run before writeBody,
 * and body changes in between are not sent. Log detail is the body printed with two-space
 * indentation.
 */
package com.calrirel.android.http.request;

import com.calrirel.android.logging.Log2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonBodyRequest extends HttpRequest
{
    /**
     * Stays null until configure runs, and writeBody sends exactly these bytes.
     */
    private byte[] bodyBytes;

    protected JsonBodyRequest( String url )
    {
        this( url, new JSONObject() );
    }

    protected byte[] encodeBody()
        throws ProtocolException
    {
        try
        {
            return body.toString().getBytes( "UTF-8" );
        }
        catch ( UnsupportedEncodingException uee )
        {
            Log2.logVerbose( "UTF-8 Not Supported!" );
            // Falls back to the platform default charset if UTF-8 is reported unsupported.
            return body.toString().getBytes();
        }
    }

    protected final JSONObject body;

    protected JsonBodyRequest( String url, JSONObject params )
    {
        super( url );
        this.body = params;
    }

    /**
     * Returns this so calls can be chained. A JSONException from put, for instance for a
     * non-finite number, is logged and the field is left out.
     */
    public JsonBodyRequest putField( String fieldName, Object value )
    {
        try
        {
            this.body.put( fieldName, value );
        }
        catch ( JSONException e )
        {
            Log2.logErrorWithCause( "Unexpected exception in JSON put", e );
        }

        return this;
    }

    @Override
    public void configure( HttpURLConnection conn )
        throws ProtocolException
    {
        conn.setDoOutput( true );
        conn.setRequestProperty( "Content-Type", "application/json; charset=utf-8" );
        bodyBytes = this.encodeBody();
        // The length is in bytes, not characters, so "é" counts as 2 in UTF-8.
        conn.setRequestProperty( "Content-Length", Integer.toString( bodyBytes.length ) );

        conn.setFixedLengthStreamingMode( bodyBytes.length );
        super.configure( conn );
    }

    @Override
    protected String describeResponse( HttpURLConnection conn )
    {
        try
        {
            return this.body.toString( 2 );
        }
        catch ( JSONException e )
        {
            return e.getMessage();
        }
    }

    @Override
    public void writeBody( HttpURLConnection conn )
        throws IOException
    {
        final OutputStream out = conn.getOutputStream();
        try
        {
            out.write( bodyBytes );
        }
        finally
        {
            // The stream is closed even when the write fails.
            out.close();
        }
    }
}
